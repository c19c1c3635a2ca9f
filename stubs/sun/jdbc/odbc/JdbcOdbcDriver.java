/*
 * Stand-in for the JDK's JDBC-ODBC bridge driver, which Java removed in version 8. It is not the
 * bridge: the data source name of a jdbc:odbc: URL is read as a folder (relative to the working
 * directory) holding one CSV file per spreadsheet sheet, pm_data.csv being the sheet pm_data. Each
 * file becomes the table "pm_data$" of a private in-memory H2 database in MSSQLServer mode, which
 * reads the spreadsheet form [pm_data$], and the connection to that database is handed back.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.Csv;

public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        File folder = new File(url.substring(PREFIX.length()));
        File[] sheets = folder.listFiles((dir, name) -> name.endsWith(".csv"));
        if (sheets == null) throw new SQLException("No data source folder '" + folder + "'.");
        Connection con = new org.h2.Driver().connect("jdbc:h2:mem:;MODE=MSSQLServer", new Properties());
        for (File sheet : sheets) {
            String table = quote(sheet.getName().substring(0, sheet.getName().length() - 4) + "$");
            ResultSet rows = new Csv().read(sheet.getPath(), null, null);
            ResultSetMetaData md = rows.getMetaData();
            String columns = "", marks = "";
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns += (i > 1 ? ", " : "") + quote(md.getColumnName(i)) + " VARCHAR";
                marks += (i > 1 ? ", " : "") + "?";
            }
            con.createStatement().execute("CREATE TABLE " + table + " (" + columns + ")");
            PreparedStatement insert = con.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")");
            while (rows.next()) {
                for (int i = 1; i <= md.getColumnCount(); i++) insert.setString(i, rows.getString(i));
                insert.executeUpdate();
            }
            rows.close();
        }
        return con;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 1; }

    public int getMinorVersion() { return 0; }

    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
