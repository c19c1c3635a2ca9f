package utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * <p>Title: utils.IO</p>
 *
 * <p>Description: Some useful standard IO methods</p>
 */
public class IO {
  /**
   * Initial capacity of the result buffer and size of each read chunk, counted in chars.
   */
  private static int BUFFER_SIZE = 65536;

  /**
   * Read the contents of a file into a string
   * @param target File to be read
   * @return String The contents of the file
   * @throws IOException
   */
  public static String fileToString(File target) throws IOException {
    StringBuffer code = new StringBuffer(BUFFER_SIZE);
    // FileReader decodes the bytes with the platform default charset.
    try (Reader input = new FileReader(target)) {
      char[] buffer = new char[BUFFER_SIZE];
      int length;
      // A read may return fewer chars than the buffer holds, so only that prefix is appended; -1
      // marks end of file.
      while ( (length = input.read(buffer, 0, buffer.length)) != -1) {
        code = code.append(new String(buffer, 0, length));
      }
    }

    return code.toString();
  }

  /**
   * Read the contents of a file into a string
   * @param target Path to the file
   * @return String The contents of the file
   * @throws IOException
   */
  public static String fileToString(String target) throws IOException {
    StringBuffer code = new StringBuffer(BUFFER_SIZE);
    try (Reader input = new FileReader(target)) {
      char[] buffer = new char[BUFFER_SIZE];
      int length;
      while ( (length = input.read(buffer, 0, buffer.length)) != -1) {
        code = code.append(new String(buffer, 0, length));
      }
    }

    return code.toString();
  }

  /**
   * Write a string into a file, replacing its contents
   * @param target The string to be written to the file
   * @param destination The destination file
   * @throws IOException
   */
  public static void stringToFile(String target, File destination) throws IOException {
    // The false flag opens the file for overwriting, so old contents are replaced; a missing file
    // is created.
    try (Writer output = new FileWriter(destination, false)) {
      output.write(target, 0, target.length());
    }
  }
}
