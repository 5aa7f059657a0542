/*
 * Carries the web service credentials as a ksoap2 KvmSerializable with three string properties
 * addressed by index: 0 is TerminalId, 1 is ServiceKey and 2 is AccessKey.
 */
package pt.brileza.android.nettrans.webservices;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This class is an object carrying
 * the web service access credentials.
 */
public class SalesupAccessObject  implements KvmSerializable{
	private String serviceKey;
	private String accessKey;
	private String terminalID;
	
	//Needs a constructor without arguments
	public SalesupAccessObject(){
		
	}
	
    @Override
    public Object getProperty(int index) {
        // This index mapping must match getPropertyInfo and setProperty; an unknown index returns
        // null.
        switch(index){
        case 0:
            return terminalID;
        case 1:
            return serviceKey;
        case 2:
            return accessKey;
        }        
        return null;
    }

    @Override
    public int getPropertyCount() {
    		// Must equal the number of indexes handled, which are 0 to 2.
    		return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        // Sets the wire name and string type for each index; an unknown index leaves info
        // unchanged.
        switch(index){
        case 0:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "TerminalId";
            break;
        case 1:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ServiceKey";
            break;
        case 2:
        	info.type = PropertyInfo.STRING_CLASS;
            info.name = "AccessKey";
            break;
        default:
            break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Stores each value as its toString() text; an unknown index is ignored.
        switch(index){
        case 0:
            // value must not be null, because toString() is called on it.
            terminalID = value.toString();
            break;
        case 1:
        	serviceKey = value.toString();
            break;
        case 2:
        	accessKey = value.toString();
            break;
        default:
            break;
        }
    }
}
