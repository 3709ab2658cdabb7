/*
 * Keeps a key-value string store backed by a properties file: the constructor loads it, reads are
 * served from memory, and every write updates memory and then rewrites the whole file. A missing
 * file is created empty on the first load.
 */
package lvz.cwisclient.funcglobals;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import lvz.cwisclient.MainActivity;
import lvz.cwisclient.funcpublics.FilePathHelper;

public class PropertiesOperator
{
	Context context;
	Properties properties;
	String propertyFile;

	public PropertiesOperator(String propertyfile)
    {
		// The context is set before LoadConfig because a missing file makes LoadConfig call
		// SaveConfig, which uses the context for the file header.
		this.context = MainActivity.getMainActivtyContext();
		this.propertyFile = propertyfile;
    	properties = LoadConfig(); //加载属性列表
    }
	public PropertiesOperator(Context context,String propertyfile)
    {
		this.context = context;
		this.propertyFile = propertyfile;
    	properties = LoadConfig(); //加载属性列表
    }
 
    /**
     * * 功能:读取属性文件
     */
    public Properties LoadConfig()
    {
        // The new empty set is assigned to the field first, so for a missing file SaveConfig
        // writes this empty set and the load below reads it back; any failure is only printed,
        // leaving the set empty or partly loaded.
        properties = new Properties();
        try {
        	if(!FilePathHelper.isFileExist(propertyFile))
        	{
		        SaveConfig();
        	}
            FileInputStream inS = new FileInputStream(propertyFile); 
            properties.load(inS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
 
    /**
     * * 功能:写属性文件
     */
    public void SaveConfig()
    {
        try {
           // false means overwrite, so the file always holds exactly the current in-memory set.
           FileOutputStream outS = new FileOutputStream(propertyFile,false);
           properties.store(outS, StaticUtils.getPackageName(context)+"/propertis");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    ///读写属性服务，////////////////////////////////////////////////////////////////////////
    /**
     * 写属性值
     */
    public void WriteProperty(String propKey, String propValue) {
        properties.put(propKey, propValue);
        SaveConfig();
    }
    /**
     * 读属性值
     */
    public String ReadProperty(String propKey) {
        // A missing key gives "" rather than null, so an absent key and an empty value look the
        // same to callers.
        String propValue = (String) properties.get(propKey);
        if(propValue==null) propValue="";
        
        return propValue;
    }
    /**
     * 批量写属性值
     */
    public void WritePropertis(String[] propKeys, String[] propValues) {
    	// propValues must be at least as long as propKeys; the file is written once, after all
    	// pairs are put.
    	for(int i=0;i<propKeys.length;i++)
    	{	properties.put(propKeys[i], propValues[i]);	}
        SaveConfig();
    }
    /**
     * 批量读属性值
     */
    public String[] ReadProperties(String[] propKeys) {
        String[] propValues = new String[propKeys.length];
    	for(int i=0;i<propKeys.length;i++)
    	{
    		propValues[i] = (String) properties.get(propKeys[i]);
        	if(propValues[i]==null) propValues[i]="";
    	}
        return propValues;
    }
 
      
}
