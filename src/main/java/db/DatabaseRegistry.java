package db;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class maintains the list of databases where the data for fuzzy facts
 * come from.
 */
public class DatabaseRegistry {

  /** Registered databases. */
  Map<String, DatabaseSource> dbs = new TreeMap<String, DatabaseSource>();

  /**
   * Add a new database.
   *
   * @param name the name of the database.
   * @param db the information about the database.
   */
  public void add(String name, DatabaseSource db) {
    // Adding under a name that is already registered replaces the earlier entry. The TreeMap keeps
    // names sorted, and getDatabaseNames, toString and save all follow that order.
    dbs.put(name, db);
  }

  /**
   * Delete a database.
   *
   * @param name of the database to be deleted.
   */
  public void delete(String name) {
    // Removing a name that is not registered does nothing.
    dbs.remove(name);
  }

  /**
   * Return information about a certain database.
   *
   * @param name the name of the database.
   *
   * @return a DatabaseSource object containing data about the database.
   */
  public DatabaseSource get(String name) {
    // Returns null for a name that is not registered.
    return dbs.get(name);
  }

  /**
   * Return the names of the databases in the registry.
   *
   * @return an array of <code>String</code>s containing the names of the
   *         databases registered.
   */
  public String[] getDatabaseNames() {
    // The array is filled in the map's key order, so the names come out sorted. An empty registry
    // gives a zero-length array.
    String[] names = new String[dbs.size()];
    int a = 0;
    for (String s : dbs.keySet()) {
      names[a++] = s;
    }
    return names;
  }

  /**
   * Return a string with information about the databases registered.
   *
   * @return a string painting a picture of the current databases registered.
   */
  public String toString() {
    return dbs.toString();
  }

  /**
   * Load databases information from a XML file.
   *
   * @param filename the name of the XML file with the data.
   */
  public void load(String filename) {
    load(new File(filename));
  }

  private static String ROOT = "databases";
  private static String DATABASE = "database";
  private static String DB_NAME = "name";
  private static String DB_CONNECTION_TYPE = "connection_type",
                        DB_LOCATION = "location",
                        DB_DRIVER = "driver",
                        DB_USER = "user",
                        DB_PASSWORD = "password";

  /**
   * Load databases information from a XML file.
   *
   * @param file the XML file with the data.
   */
  public void load(File file) {
    NodeList nl;
    Element e;
    // Loading replaces the registry rather than merging into it. If parsing fails, the exception
    // is only printed, and the registry keeps just the entries added before the failure.
    dbs.clear();
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // do not resolve external entities while reading the file
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = dbf.newDocumentBuilder()
                        .parse(file);
      // getElementsByTagName searches the whole document, so database elements are read at any
      // depth, and the root element name is not checked.
      nl = doc.getElementsByTagName(DATABASE);
      for (int a = 0; a < nl.getLength(); a++) {
        e = (Element) nl.item(a);
        // getAttribute gives an empty string when the attribute is absent, and such entries are
        // skipped below.
        String name = e.getAttribute(DB_NAME),
               conType = "",
               driver = "",
               location = "",
               user = "",
               password = "";
        // Only the first matching descendant is read. A missing element leaves the field empty,
        // while an element without text yields "?", but for the connection type, which save
        // always writes, so that an empty one stays empty.
        NodeList tmp = e.getElementsByTagName(DB_CONNECTION_TYPE);
        if (tmp.getLength() > 0 && tmp.item(0).hasChildNodes()) {
          conType = getCharacterDataFromElement((Element) tmp.item(0));
        }
        tmp = e.getElementsByTagName(DB_LOCATION);
        if (tmp.getLength() > 0) {
          location = getCharacterDataFromElement((Element) tmp.item(0));
        }
        tmp = e.getElementsByTagName(DB_DRIVER);
        if (tmp.getLength() > 0) {
          driver = getCharacterDataFromElement((Element) tmp.item(0));
        }
        tmp = e.getElementsByTagName(DB_USER);
        if (tmp.getLength() > 0){
          user = getCharacterDataFromElement((Element) tmp.item(0));
        }
        tmp = e.getElementsByTagName(DB_PASSWORD);
        if (tmp.getLength() > 0) {
          password = getCharacterDataFromElement((Element) tmp.item(0));
        }
        // Entries without a name are dropped. If a name repeats, the last one in document order
        // wins.
        if (name.length() > 0) {
          add(name, new DatabaseSource(conType, driver, location, user,
                                       password));
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Save databases information to a XML file.
   *
   * @param file the name of the XML file to write into.
   */
  public void save(File file) {
    try {
      // initialize the document
      Document dom = DocumentBuilderFactory.newInstance()
                                           .newDocumentBuilder()
                                           .newDocument();
      Element root = dom.createElement(ROOT);
      dom.appendChild(root);
      // write data into XML document
      for (Map.Entry<String, DatabaseSource> de : dbs.entrySet()) {
        Element tmp;
        DatabaseSource ds = de.getValue();
        // append a new element
        Element db = dom.createElement(DATABASE);
        root.appendChild(db);
        // add name as an attribute
        db.setAttribute(DB_NAME, de.getKey());
        // add required fields as an element
        tmp = dom.createElement(DB_CONNECTION_TYPE);
        // The connection type is always written, even when empty. The other fields are written
        // only when non-null and non-empty, and load turns an absent element back into an empty
        // string.
        tmp.appendChild(dom.createTextNode(ds.getConnectionType()));
        db.appendChild(tmp);
        // add optional fields as an element
        if (ds.getLocation() != null && ds.getLocation().length() > 0) {
          tmp = dom.createElement(DB_LOCATION);
          tmp.appendChild(dom.createTextNode(ds.getLocation()));
          db.appendChild(tmp);
        }
        if (ds.getDriver() != null && ds.getDriver().length() > 0) {
          tmp = dom.createElement(DB_DRIVER);
          tmp.appendChild(dom.createTextNode(ds.getDriver()));
          db.appendChild(tmp);
        }
        if (ds.getUsername() != null && ds.getUsername().length() > 0) {
          tmp = dom.createElement(DB_USER);
          tmp.appendChild(dom.createTextNode(ds.getUsername()));
          db.appendChild(tmp);
        }
        if (ds.getPassword() != null && ds.getPassword().length() > 0) {
          tmp = dom.createElement(DB_PASSWORD);
          tmp.appendChild(dom.createTextNode(ds.getPassword()));
          db.appendChild(tmp);
        }
      }
      // save the document into the file
      FileOutputStream fos = new FileOutputStream(file);
      OutputFormat of = new OutputFormat("XML", "ISO-8859-1", true);
      of.setIndent(3);
      of.setIndenting(true);
      try {
        XMLSerializer ser = new XMLSerializer(fos, of);
        ser.asDOMSerializer();
        ser.serialize(dom.getDocumentElement());
      } finally {
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Given an XML <code>Element</code>, return its value.
   *
   * @param element an XML Element with no comments or children.
   *
   * @return a <code>String</code>, the element value or <code>?</code>
   *         if no value was found on it.
   */
  public static String getCharacterDataFromElement(Element element) {
    // Only the first child is inspected. CharacterData covers text, CDATA and comments, so a
    // leading comment would be returned as the value.
    Node child = element.getFirstChild();
    if (child instanceof CharacterData) {
      CharacterData cd = (CharacterData) child;
      return cd.getData();
    }
    // An element with no character-data child, such as an empty location element, loads as "?",
    // not as an empty string.
    return "?";
  }

}
