package db;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * This class contains the information regarding a source of data from a
 * database. The data is comprised of the connection type, the driver to
 * be used, the location of the database, and the username and password,
 * necessary for a successful connection.
 */
public class DatabaseSource {

  /** Connection type. */
  private String connectionType;
  /** Driver type. */
  private String driver;
  /** Database location. */
  private String location;
  /** Database username. */
  private String user;
  /** Database password. */
  private String password;

  /**
   * Create an empty database source.
   */
  public DatabaseSource() {
    // Every field starts as an empty string, not null.
    this("", "" , "", "", "");
  }

  /**
   * Create an database source.
   *
   * @param conType connection type.
   * @param driver java driver to use with the connection.
   * @param location the database server location.
   * @param user the database username.
   * @param password the database user's password.
   */
  public DatabaseSource(String conType, String driver, String location,
                        String user, String password) {
    // The values are stored as given, without null checks or copying.
    connectionType = conType;
    this.driver = driver;
    this.location = location;
    this.user = user;
    this.password = password;
  }

  /**
   * Set the connection type.
   *
   * @param connectionType the connection type.
   */
  public void setConnectionType(String connectionType) {
    this.connectionType = connectionType;
  }

  /**
   * Set the driver.
   *
   * @param driver the driver.
   */
  public void setDriver(String driver) {
    this.driver = driver;
  }

  /**
   * Set the database location.
   *
   * @param location the location of the database.
   */
  public void setLocation(String location) {
    this.location = location;
  }

  /**
   * Set the username to be used for login in the database.
   *
   * @param username the username.
   */
  public void setUsername(String username) {
    user = username;
  }

  /**
   * Set the password to be used for login in the database.
   *
   * @param password the password.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Get the connection type.
   *
   * @return connection type.
   */
  public String getConnectionType() {
    return connectionType;
  }

  /**
   * Get the driver.
   *
   * @return the driver.
   */
  public String getDriver() {
    return driver;
  }

  /**
   * Get the database location.
   *
   * @return the location of the database.
   */
  public String getLocation() {
    return location;
  }

  /**
   * Get the username to be used for login in the database.
   *
   * @return the username.
   */
  public String getUsername() {
    return user;
  }

  /**
   * Get the password to be used for login in the database.
   *
   * @return the password.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Create a connection to the specified database and then return the
   * connection object.
   *
   * @param dbName the name of the database to connect to.
   *
   * @return a <code>Connection</code> object to the database.
   */
  public Connection createConnection(String dbName) throws Exception {
    // Loading the driver class lets it register itself with DriverManager. The created instance is
    // not kept. An unknown or empty class name makes this throw before any connection is tried.
    Class.forName(driver).newInstance();
    String connectionString = "jdbc:" + connectionType + ":";
    if (location != null && location.length() > 0) {
      connectionString += "//" + location + "/";
    }
    connectionString += dbName;
    return DriverManager.getConnection(connectionString, user, password);
  }

  /**
   * Return a <code>String</code> containing the information stored in the
   * connection.
   *
   * @return a <code>String</code> with the connection information.
   */
  public String toString() {
    // Fields are joined with ':' in constructor order, and a null field prints as "null".
    return connectionType + ":" +
           driver + ":" +
           location + ":" +
           user + ":" +
           password;
  }
}
