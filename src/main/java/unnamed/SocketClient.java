/*
 * A line-oriented socket client. connect opens a plain or TLS socket and starts run on a reader
 * thread, which copies incoming bytes into a 1024-byte buffer and advances writePos. read,
 * readByte and readLine consume from readPos and poll until data arrives or closed is set. The
 * buffer is not circular: both positions return to 0 only after all 1024 bytes have been consumed.
 * Strings become single bytes and back through charTable, and readLine also records the last five
 * lines in the static recentLines.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient implements Runnable
{

	 /**
	  * Shared by every client. It forms a ring of the last five lines read, and recentIndex is the
	  * next slot to overwrite.
	  */
	 public static String[] recentLines = new String[5];
	 public static int recentIndex = 0;
	 
	 /**
	  * Volatile because close, the reader thread and waiting readers all set or test it from
	  * different threads.
	  */
	 private volatile boolean closed = false;
     private byte[] buffer = new byte[1024];
     private InputStream input;
     private OutputStream output;
     private Thread readerThread;
     private SocketConnection connection;
     /**
      * Advanced only by the reader thread, while readPos is advanced only by consumers. Bytes from
      * readPos up to writePos are buffered but unread.
      */
     private volatile int writePos = 0;
     private volatile int readPos = 0;
     private static final byte[] CRLF = { 13, 10 };

     // pairs of single-byte code and the Unicode character it stands for
     public static char[][] charTable = {
             {'|', '\u00a3'}, {'\u0080', '\u0402'}, {'\u0081', '\u0403'}, {'\u0082', '\u201a'},
             {'\u0083', '\u0453'}, {'\u0084', '\u201e'}, {'\u0085', '\u2026'}, {'\u0086', '\u2020'},
             {'\u0087', '\u2021'}, {'\u0088', '\u20ac'}, {'\u0089', '\u2030'}, {'\u008a', '\u0409'},
             {'\u008b', '\u2039'}, {'\u008c', '\u040a'}, {'\u008d', '\u040c'}, {'\u008e', '\u040b'},
             {'\u008f', '\u040f'}, {'\u0090', '\u0452'}, {'\u0091', '\u2018'}, {'\u0092', '\u2019'},
             {'\u0093', '\u201c'}, {'\u0094', '\u201d'}, {'\u0095', '\u2022'}, {'\u0096', '\u2013'},
             {'\u0097', '\u2014'}, {'\u0099', '\u2122'}, {'\u009a', '\u0459'}, {'\u009b', '\u203a'},
             {'\u009c', '\u045a'}, {'\u009d', '\u045c'}, {'\u009e', '\u045b'}, {'\u009f', '\u045f'},
             {'\u00a1', '\u040e'}, {'\u00a2', '\u045e'}, {'\u00a3', '\u0408'}, {'\u00a5', '\u0490'},
             {'\u00a8', '\u0401'}, {'\u00aa', '\u0404'}, {'\u00af', '\u0407'}, {'\u00b2', '\u0406'},
             {'\u00b3', '\u0456'}, {'\u00b4', '\u0491'}, {'\u00b8', '\u0451'}, {'\u00b9', '\u2116'},
             {'\u00ba', '\u0454'}, {'\u00bc', '\u0458'}, {'\u00bd', '\u0405'}, {'\u00be', '\u0455'},
             {'\u00bf', '\u0457'}, {'\u00c0', '\u0410'}, {'\u00c1', '\u0411'}, {'\u00c2', '\u0412'},
             {'\u00c3', '\u0413'}, {'\u00c4', '\u0414'}, {'\u00c5', '\u0415'}, {'\u00c6', '\u0416'},
             {'\u00c7', '\u0417'}, {'\u00c8', '\u0418'}, {'\u00c9', '\u0419'}, {'\u00ca', '\u041a'},
             {'\u00cb', '\u041b'}, {'\u00cc', '\u041c'}, {'\u00cd', '\u041d'}, {'\u00ce', '\u041e'},
             {'\u00cf', '\u041f'}, {'\u00d0', '\u0420'}, {'\u00d1', '\u0421'}, {'\u00d2', '\u0422'},
             {'\u00d3', '\u0423'}, {'\u00d4', '\u0424'}, {'\u00d5', '\u0425'}, {'\u00d6', '\u0426'},
             {'\u00d7', '\u0427'}, {'\u00d8', '\u0428'}, {'\u00d9', '\u0429'}, {'\u00da', '\u042a'},
             {'\u00db', '\u042b'}, {'\u00dc', '\u042c'}, {'\u00dd', '\u042d'}, {'\u00de', '\u042e'},
             {'\u00df', '\u042f'}, {'\u00e0', '\u0430'}, {'\u00e1', '\u0431'}, {'\u00e2', '\u0432'},
             {'\u00e3', '\u0433'}, {'\u00e4', '\u0434'}, {'\u00e5', '\u0435'}, {'\u00e6', '\u0436'},
             {'\u00e7', '\u0437'}, {'\u00e8', '\u0438'}, {'\u00e9', '\u0439'}, {'\u00ea', '\u043a'},
             {'\u00eb', '\u043b'}, {'\u00ec', '\u043c'}, {'\u00ed', '\u043d'}, {'\u00ee', '\u043e'},
             {'\u00ef', '\u043f'}, {'\u00f0', '\u0440'}, {'\u00f1', '\u0441'}, {'\u00f2', '\u0442'},
             {'\u00f3', '\u0443'}, {'\u00f4', '\u0444'}, {'\u00f5', '\u0445'}, {'\u00f6', '\u0446'},
             {'\u00f7', '\u0447'}, {'\u00f8', '\u0448'}, {'\u00f9', '\u0449'}, {'\u00fa', '\u044a'},
             {'\u00fb', '\u044b'}, {'\u00fc', '\u044c'}, {'\u00fd', '\u044d'}, {'\u00fe', '\u044e'},
             {'\u00ff', '\u044f'}};

     /**
      * Built lazily by the first readLine and shared by all instances. decode relies on it already
      * being built.
      */
     private static volatile char[] decodeTable = null;
     /**
      * Holds at most 1023 bytes of one line; longer lines are split across readLine calls.
      */
     private byte[] lineBuffer = new byte[1024];
     private StringBuffer lineBuilder = null;
  
    
    public final void connect(String host, int port, boolean secure) throws IOException
    {
    	connection = (SocketConnection) Connector.open(new StringBuffer().append( (secure ? "ssocket" : "socket") ) .append("://").append(host).append(":").append(port).toString());
    	connection.setSocketOption(SocketConnection.LINGER, 5);
        connection.setSocketOption(SocketConnection.KEEPALIVE, 5);
        input = connection.openInputStream();
        output = connection.openOutputStream();
        // Started only after both streams are open, since run reads from input right away.
        readerThread = new Thread(this);
        readerThread.start();
    }

    public final void close() {
        
    	// Set first so that waiting reads and the reader thread stop. Each resource is closed in
    	// its own try, so one failure does not skip the others.
    	closed = true;

 	    try {
 	    	
 	    	  if (input != null) { input.close();	}
 	    	   input = null;
 	    	  	
 	    	  } catch (Exception ex) {} 
 	    	
 	    	           try {
 	    	       
 	    	   			if (output != null)	{ output.close();	}
 	    	   			output = null;
 	    
 	    	   			} catch (Exception ex) {}
 	    	   				try {
 	    	   					if (connection != null) {
 	    	   					connection.close();
 	    	   				} connection = null;
			
					} catch (Exception ex) {
		}
    }

    
    /**
     * Counts only bytes the reader thread has already buffered, not bytes still waiting in the
     * socket.
     */
    public final int available() throws IOException 
    {
    	if (readPos < writePos) 
    	{ 
    		return writePos - readPos;
    	
    	} else return 0; 
    }

    /**
     * Polls every 50 ms while nothing is buffered. Data buffered before a close is still returned;
     * only an empty buffer after close throws.
     */
    public final int read(byte[] dest, int offset, int length) throws IOException
    {
        // wait until the reader thread has buffered some data
        while (readPos >= writePos)
        { 
            if (closed)
            { 
                throw new IOException( "Connection closed" );
                
            }

            try
            {
                 Thread.sleep(50L);
            
            } catch (Exception ex) {}
        }

        // The result is the smallest of length, the buffered count and the room left in dest, e.g.
        // 10 buffered with length 4 gives 4.
        int count = length;

        if ((count > writePos - readPos))
        	
             count = writePos - readPos;
            
        if ((offset + count > dest.length))
        	
             count = dest.length - offset;

        System.arraycopy(buffer, readPos, dest, offset, count);
        readPos += count;

 
return count;
    }

    
    public final void write(byte[] data, int offset, int length) throws IOException
    {
        if (output == null)
        { 
              throw new IOException( "Connection closed" );
              
          }

          // Each call is flushed at once, so writeLine sends every line as soon as it is built.
          output.write(data, offset, length);
          output.flush();
        
      }

    
    public final boolean isConnected() 
    {
        // Reflects only the closed flag, which close and reader-thread errors set.
        if (!closed)
        { 
            return true; 
        } else return false; 
    }

    public static SocketClient create()
    {
        return new SocketClient();
    }

     
      // sends every line of the text terminated with CR LF
      public final void writeLine(String text) throws IOException
      {

          byte[] encoded;
          int length = (encoded = encode(text)).length;
          
          // Empty text still sends a lone CR LF; otherwise a trailing break adds no empty line,
          // e.g. "a\n" sends only "a".
          if (text.length() == 0)
          {
              write(CRLF, 0, 2);
              return;
          }

          int pos = 0;

          while (pos < length)
          {
              int end;
              int start = pos;

              // Scans to the next CR or LF; that byte is left out and CR LF is appended instead.
              for (end = pos; (end < length) && (encoded[end] != 10) && (encoded[end] != 13); ++end);

              byte[] line = new byte[end - start + 2];
              System.arraycopy(encoded, start, line, 0, end - start);
              System.arraycopy(CRLF, 0, line, end - start, 2);
              write(line, 0, end - start + 2);

              // CR followed by LF is one break, while a lone CR or LF is each its own, e.g.
              // "a\r\nb" sends "a" and "b" but "a\n\nb" sends "a", an empty line and "b".
              if ((end < length - 1)
                  && (encoded[end] == 13)
                  && (encoded[end + 1] == 10)) 
              {
                  end += 1;
              }
                  
              
              pos = end + 1;
              
          }

        }

      
      /**
       * Returns the signed byte value. It first serves buffered data even after close, then polls
       * every 50 ms and throws once closed with nothing left.
       */
      private int readByte() throws IOException
      {
          if (readPos < writePos)
          { 
              return buffer[readPos++];
          }

          while (!closed)
          {
              if (readPos < writePos)
              { 
                  return buffer[readPos++];
              }

              try 
              { 
                   Thread.sleep(50L); 
              } catch (Exception ex) {}
          }

          throw new IOException( "Connection closed" );
          
      }
      
      public static byte[] encode(String text)
      {
          // Each character yields exactly one byte, so the array length always equals the text
          // length.
          byte[] result = new byte[text.length()];
          int count = 0;

          for (int index = 0; index < text.length(); index++)
          {
              char ch;

              // Characters up to 123 pass straight through. Higher ones are looked up in column 1
              // of charTable and replaced by their column 0 partner. An unmatched character keeps
              // only its low 8 bits through the cast.
              if ((ch = text.charAt(index)) > 123)
              {
                  int entry = 0;

                  while (entry < charTable.length)
                  {
                      if (charTable[entry][1] == ch)
                      { 
                          ch = charTable[entry][0];
                          break;
                      }
                      entry++;
                  }
              }
              result[count++] = (byte) ch;
          }

          return result;
      
      }
      
      /**
       * Synchronized because lineBuffer and lineBuilder are per-instance scratch space that two
       * callers would overwrite.
       */
      public final synchronized String readLine() throws IOException
      {
          if (decodeTable == null)
          {
              int index;
              
              // Starts from a 256-entry identity map so that unlisted byte values decode to the
              // character with the same code.
              char[] table = new char[256];

              for (index = 0; index < 256; index++) { table[index] = (char) index; }
              
              // Starts from an identity map and overrides only the codes listed in charTable; it is
              // published only once filled, for a client reading at the same time.
              for (index = 0; index < charTable.length; index++) { table[charTable[index][0]] = charTable[index][1];}
              decodeTable = table;
          }

          if (lineBuilder == null)
          { 
              lineBuilder = new StringBuffer();
              lineBuilder.ensureCapacity(256);
          }
          
          

          int length = 0;
          int value;
          byte current;
          
          // LF ends the line and CR is dropped, e.g. "ab\r\n" gives "ab". Other bytes are stored
          // until 1023 are held, and the rest goes to the next call.
          do
          {
              try
              {
                  value = readByte();
              
              } catch (Exception ex) {
            	  
                  // Any read failure closes the whole connection before the exception is thrown
                  // again.
                  close();
                  
                  throw new IOException( "Connection closed" );          
              }
              
              current = (byte) value;
              
              if (current != 10)
              { 
                  if (current != 13)
                  { 
                      lineBuffer[length] = current;
                      
                      length++;
                      
                      if (length != lineBuffer.length - 1) { continue; }
                  }
              }
              
          } 
          
          while ((current != 10)
          && (length != lineBuffer.length - 1));

          lineBuilder.setLength(0);
          int pos = 0;

          while (pos < length)
          {
              // The mask maps the signed byte to 0 to 255 for the table index.
              lineBuilder.append(decodeTable[lineBuffer[pos] & 0xFF]);
              
              pos += 1;
          }

          // The line is stored in the shared ring before being returned, and the slot index wraps
          // after 5.
          recentLines[recentIndex] = lineBuilder.toString();
          recentIndex = (recentIndex + 1) % 5;

          return lineBuilder.toString();
      
      }
      
      
      public static String decode(byte[] data) 
      {
          StringBuffer sb = new StringBuffer(data.length);

          for (int i = 0; i < data.length; ++i)
          {
              sb.append(decodeTable[(data[i]) & 255]);
          }

          return sb.toString();
      
      }
      
      /**
       * Runs on the reader thread until closed is set by close, an I/O error or end of stream,
       * then closes everything.
       */
      public final void run()
      {
    	  int availableBytes = 0;
          int count = 0;

          try
          {
              while (true)
              {
                  if (!closed)
                  {
                      // Reads only while the buffer has room, since writePos never wraps on its
                      // own.
                      if (writePos < buffer.length)
                      {
                          try
                          { 
                            availableBytes = input.available();
                          }
                          catch (IOException ex)
                          { 
                              closed = true;
                              continue;
                          }

                          if (availableBytes > 0)
                          {
                              // The bulk read is capped at the room left, e.g. 300 waiting with
                              // writePos 900 reads 124.
                              int wanted = availableBytes;

                              if (buffer.length - writePos < wanted)
                              {	
                                  wanted = buffer.length - writePos;
                              }

                              try
                              {
                            	  
                                  count = input.read(buffer, writePos, wanted);
                                  
                              } catch (IOException ex) {
                            	  
                                  closed = true;
                                  
                                  continue;
                              }

                              writePos += count;
                              
                          } else {
                        	  
                              try
                              {
                                  // With nothing reported available, a blocking single-byte read
                                  // waits on the socket; -1 means end of stream and closes the
                                  // connection.
                                  if ((count = input.read()) == -1)
                                  {	
                                      closed = true;
                                      continue;
                                  }

                                  buffer[writePos] = (byte) count;
                                  writePos++;
                              }
                              
                              catch (IOException ex)
                              {
                                  // a read timeout keeps the connection open
                                  if (ex.toString().indexOf("timed out") == -1)
                                  {
                                      
                                	  closed = true;
                                  }	
                                  continue;
                              }
                          }
                      }
                      else if (readPos == buffer.length)
                      { 
                          // everything buffered has been consumed, start over at the beginning
                          writePos = 0;
                          readPos = 0;
                          continue;
                      }

                      try
                      { 
                          // Every pass that does not reset sleeps 100 ms, including after a
                          // successful read, which paces how fast the buffer fills.
                          Thread.sleep(100L); 
                      }
                      catch (Exception ex) 
                      {
                    	  
                      }
                  }
                  else
                  { 
                      break;
                  }
              }
          }
          catch (Exception ex)
          {
        	  
          }

          close();
      
      }


}
