/*
 * Checked exception that carries just a message, passed straight to Exception.
 */
package wfd;

public class ParseException extends Exception 
{ 
public ParseException(String msg)
  {
       super(msg);
  }  
}
