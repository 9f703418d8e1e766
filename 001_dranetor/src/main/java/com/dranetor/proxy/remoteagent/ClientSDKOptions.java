package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.Attributes;

/**
  * <p>A class holding the client SDK options.
  * It is used to serialize the client SDK options to XML.</p>
  */
public final class ClientSDKOptions	 implements IXMLSerializable {

	/** Information about the list of servers to be used. */
	 public static ServerInfos m_ServerInfos	 = null;
     /**
      * Guards readClientSDKOptions so that the options load only once per class loader. It stays
      * false after a failed load, so a later call tries again.
      */
     public static boolean m_Initialized		 = false;

     /**
      * Starts at -1 so that the first getNextServerInfo call returns index 0.
      */
     public static int m_ServerIndex = -1;
    
     /** Information about request recording. */
     public static RequestRecordingOptions m_RequestRecordingOptions = null;
    
   
     /** Timeout value for CORBA requests in milliseconds.
     * Default value is 10 minutes. */
     public static int m_CORBARequestTimeout = 600000;
    

     /**
      * Appended to the ras.config directory for the file lookup. The leading slash makes
      * getResourceAsStream resolve it from the classpath root.
      */
     private static String resourcePath = "/clientSDKOptions.xml"; 

   
    /**
    * <p>Create an object that will be inserted into the member table with the members name as key.
      * Currently only ServerInfos and RequestRecordingOptions are recognized as member names</p>
    *   
    * @param name The name of the member the object represents
    * @param attrs the XML attributes describing the member
    * @param ctx The serialization context for this deserialization
    * @param mt A table that maps IDs to objects for objects that have already been deserialized
    * @param m_ablUseExternalRef To indicate if an external reference was used 
    *  (see ClassFactory.createObject for more information). 
    *
    * @return the newly created object
    */
	public Object createMember(String name, Attributes attrs,
									 XMLSerializationContext ctx, 
									 Map mt, boolean[] useExternalRef) {

		// Recognized members are stored in static fields, so deserializing any instance replaces
		// the settings for the whole process.
		Object member	 = ClassFactory.createObject(attrs, ctx, useExternalRef);

		// we only care about these two members
		 if (name.equals("ServerInfos") && member != null)
		 {
			m_ServerInfos	  = (ServerInfos) member;
		 }

		 if (name.equals("RequestRecordingOptions") && member!= null)
		 {
        	 m_RequestRecordingOptions = (RequestRecordingOptions) member;
		 }

		return member;

	} 


	 // nothing to be done here
	public void endElement(String name, Map mt) {
	}

	/**
	  * <p>Returns a ServerInfo object describing the specified server.</p>
	  *
	  * @param servername The name of the server to look for; names are compared ignoring case.
	  * @return The descriptor for the server that matches the name
	  *		 or null if no match could be found.
	  */
	public static final ServerInfo findServerInfo(String servername) {
		if ( m_ServerInfos != null ) {
			ServerInfo serverInfo;
			for (int i = 0, n = m_ServerInfos.size(); i < n; i++) {
				serverInfo = m_ServerInfos.getServerInfo(i);
				// The name is compared ignoring case, and the first match in list order wins.
				if (serverInfo.m_ServerName.equalsIgnoreCase(servername)) {
					// this is a match!
					return serverInfo;
				}
			}
			// the named server wasn't found, so return null
			return null;
		} else {
			return null;
		}
	}

	/**
	 * <p>Returns a descriptor with information about the server
	 * to be connected to. This method provides
	 * simple round robin load balancing; it iterates over
	 * the list of available servers on each call.</p>
	 */
	public static final synchronized ServerInfo getNextServerInfo() {
		if ( (m_ServerInfos == null) || (m_ServerInfos.size() == 0) ) {
		  return null;
		}
	
		// Round robin: with 3 servers the calls return indices 0, 1, 2, then the index resets to
		// -1 and the recursive call returns 0 again. The recursion ends because the size was
		// checked to be above 0.
		if (m_ServerInfos.size() > ClientSDKOptions.m_ServerIndex + 1) {
			ClientSDKOptions.m_ServerIndex++;
			return m_ServerInfos.getServerInfo(ClientSDKOptions.m_ServerIndex);
		}
		else {
			ClientSDKOptions.m_ServerIndex = -1;
			return getNextServerInfo();
		}
	} 
 
   
    public static void readClientSDKOptions() {
        
        InputStream stream = null;

        try 
        {
            
            // Locks on the class object so concurrent callers load the file only once. A
            // ClassNotFoundException from forName reaches the outer catch.
            synchronized(Class.forName("com.dranetor.proxy.remoteagent.ClientSDKOptions"))
            {
                if (m_Initialized == false)
                {
                    XMLObjectSerializer serializer = new XMLObjectSerializer();
                
                    // Try the system property first for ras.config

                    // We are not going to set m_initialized to true
                    // if we cant find the system property so that we can try
                    // to search for the resource manually
                    
                    String rasConfigPath = null;
                    // The ras.config directory takes precedence. If the property is unset, or the
                    // file fails to open or parse, the classpath resource is tried next.
                    rasConfigPath = System.getProperty("ras.config");

                    try
                    {
                                
                        if (rasConfigPath != null)
                        { 
                        String filepath = rasConfigPath + resourcePath; 
                        stream = new FileInputStream(filepath);
                        serializer.load(stream);
 				        serializer.reset();
                        m_Initialized = true;
                        // Returning inside the try still runs the finally block, which closes the
                        // file stream.
                        return;
                        }

                    }
		    
                    catch (Exception ex)
                    {
                        // Do nothing
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            // An IOException from close propagates to the outer catch and skips
                            // the classpath attempt.
                            stream.close();
                            // Cleared so that the second attempt's finally does not see the
                            // already closed file stream.
                            stream = null;
                        }
                    }


                    try
                    {
                        // Returns null if the resource is absent. Any failure leaves m_Initialized
                        // false, so a later call retries.
                        stream = ClientSDKOptions.class.getResourceAsStream(resourcePath);
                        serializer.load(stream);
                        m_Initialized = true;
                    }

                    catch (Exception ex)
                    {
                        // do nothing
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            stream.close();
                        }
                    }

                }
            }

        }
        
	    catch (Exception e)
		{
			e.printStackTrace();
		}
        
    }



    /**
    * <p>Reads an element of the requested name. Ignores all other elements contained in 
    * the XML document. The only value we are interested in is the CORBA Request timeout value.</p>
    * @param name The name of the element that should be read
    * @param content The content of the element as a string
    * @param attrs The XML attributes describing the element to read
    */
   
	public void readElement(String name, String content, Attributes attrs,
								   Map ctx) {

		if (name.equals("CORBARequestTimeout"))
		{
			// Milliseconds, matching the default of 600000 (10 minutes).
			m_CORBARequestTimeout = XMLConverter.getInt(content);
		}
	}


	/**
    * <p>Saves the client SDK options into an XML stream.</p>
    * @param writer The XML writer to be used for storing the option information
    * @param ctx The serialization context for the serialization
    * @exception java.io.IOException in case of an error during saving
    */
     public void save(XMLWriter writer, XMLSerializationContext ctx)
            throws	java.io.IOException {

     String[] xmlAttrs;
 
        // serializes itself as the root document element
          xmlAttrs = XMLConverter.getXMLFromClassName(this.getClass().getName());
         // The root element name is fixed and does not depend on the runtime class.
         writer.writeStartElement("CrystalReports.ClientSDKOptions", XMLSerializationHelper.getHeaderAttributes(xmlAttrs));

        saveContents(writer, ctx);

        // end tag
        writer.writeEndElement("CrystalReports.ClientSDKOptions");

    }

	/**
    * <p>Serializes options into an XML stream embedded within the element of the given name.</p>
    * @param writer The XML writer to be used for storing the options
    * @param compName The name of the element to be used within which the options are serialized
    * @param ctx The serialization context for the serialization
    * @exception java.io.IOException in case of an error during saving
    */

	public void save(XMLWriter writer, String compName, XMLSerializationContext ctx)
		throws  java.io.IOException {
        // always the same version 
        writer.writeStartObjectElement(compName, "2", this, ctx);

         saveContents(writer, ctx);
       
         writer.writeEndElement(compName);
        
    }

   
	public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
		throws  java.io.IOException {

        // always save the ServerInfos as a member of the root element
        writer.writeObjectElement(m_ServerInfos, "ServerInfos", ctx);

        // always save the RequestRecordingOptions
        writer.writeObjectElement(m_RequestRecordingOptions, "RequestRecordingOptions", ctx);

        // Written after the two object members. readElement matches by name, so the order is not
        // needed for reading.
        writer.writeIntElement("CORBARequestTimeout", m_CORBARequestTimeout, null);
    
	}

	public void startElement(String name, Map mt, Attributes attrs) {
		// We do not have to do anything here
	}

   
}
