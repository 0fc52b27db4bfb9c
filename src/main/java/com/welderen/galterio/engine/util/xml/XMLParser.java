/*
 * Parses an XML byte array into a DOM and copies element text into maps from the callback
 * interface. The rule map decides, per element name, whether an element is a text leaf, a level to
 * descend into, or a repeated text list; the database-info map marks names that begin a record,
 * reported through addRecordValue before their children are read. parserData sets the shared
 * fields and walks each top-level rule key, and parserXML recurses with the current record node.
 * The fields hold per-call state, so one instance must not run two parses at the same time.
 */
package com.welderen.galterio.engine.util.xml;

import com.welderen.galterio.engine.util.container.DataInterface;
import com.welderen.galterio.engine.util.container.DataInterfaceList;
import com.welderen.galterio.engine.util.container.StringList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *          简要描述:解析XMl语言数据
 *
 */
public class XMLParser implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
	/**
	 * XML参数接口
	 */
    public interface XMLParserInterface{
    	/**
    	 * 对名称重新组合
    	 * @param name
    	 * @return
    	 */
    	public String modiKeyName(String name);
    	
    	/**
    	 * 获取解析原则
    	 * @return
    	 */
    	public DataInterface getParserRule();
    	
    	/**
    	 * 获取数据库信息
    	 * @return
    	 */
    	public DataInterface getDBInfo();
    	/**
    	 * 设置插入记录
    	 */
    	public void addRecordValue(DataInterface dbNode, DataInterface parentDbNode);
    }
    
    /**
     * 实现 
     */
    private XMLParserInterface mXMLParserInterface = null;    
    /**
     * Database-info map from the current callback; element names found in it start a new record
     * node during the walk.
     */
    private DataInterface mDBInfo = null;
    
    /**
     * xml解析
     * @return true成功, false失败
     */
    public boolean parserData(XMLParserInterface mInterface, byte info[]) {
    	
    	mXMLParserInterface = mInterface;
    	mDBInfo = mXMLParserInterface.getDBInfo();
    	
		DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体
		try {
			// These turn off external general entities, external parameter entities and external
			// DTD loading; if one is not supported it throws, and the catch below also skips the
			// features after it.
			dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// 解析器不支持该特性时保持默认
		}
		DocumentBuilder db;
		
		InputStream inputStream;
        InputSource inputSource;
        
		try {
			db = dbfactory.newDocumentBuilder();
			inputStream = new ByteArrayInputStream(info);
			inputSource = new InputSource(inputStream);
			
			// Any parse or rule error is printed, and false tells the caller that nothing, or not
			// all, was stored.
			Document dom  = db.parse(inputSource);
			
			// The printed elapsed time covers only the rule walk, not the DOM parse above.
			long tmpTime = System.currentTimeMillis();
			
			DataInterface mDataInterface = mXMLParserInterface.getParserRule();					
			Iterator<Map.Entry<String, Object>> it = mDataInterface.getIterator();
			
			while (it.hasNext()) {
				
				String key = it.next().getKey();
				
				// getElementsByTagName finds matching elements at any depth in document order;
				// each batch is walked with the whole rule map as its level and no current record.
				parserXML(dom.getElementsByTagName(key), mDataInterface, null);
			}

			System.out.println("Analysis of time-consuming :" + (System.currentTimeMillis() - tmpTime));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
    
    /**
     * 解析XML数据
     * 
     * @throws Exception
     */
	private void parserXML(NodeList nodeList, DataInterface xmlChildNode, DataInterface dbChildNode) throws Exception
	{
		if (nodeList == null || nodeList.getLength() == 0) {
			return;
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			
			String key = nodeList.item(i).getNodeName();
			Object value = xmlChildNode.get(key);

			DataInterface gc = null;
			// The record node comes from getDataEntity when the entry is a DataInterfaceList and
			// is used directly otherwise; the callback gets it together with the enclosing record,
			// which is null at the top level.
			if (mDBInfo != null && mDBInfo.containsKey(key)) {
				Object dbObj = mDBInfo.get(key);
				if (dbObj instanceof DataInterfaceList) {
					gc = ((DataInterfaceList) dbObj).getDataEntity();
				} else {
					gc = (DataInterface) dbObj;
				}
				
				mXMLParserInterface.addRecordValue(gc, dbChildNode);
			}
			
			
			// Child lists include text and whitespace nodes named #text; unless the rule map has a
			// #text key, these take the leaf branch below with an empty value.
			NodeList tempNodeList = nodeList.item(i).getChildNodes();
			// A name with no rule is treated as a text leaf. The text is written back into the
			// rule map, so a later element of the same name in this map finds a String and is
			// read as a leaf again.
			if (value == null || value instanceof String) {				
				String mNodeValues = getNodeValue(nodeList.item(i));
				xmlChildNode.put(key, mNodeValues);
				if (dbChildNode != null) {
					// The text goes into the enclosing record under the name modiKeyName returns,
					// even when this element itself started a record in gc.
					dbChildNode.put(mXMLParserInterface.modiKeyName(key) , mNodeValues);
				}
			} else {
				if (value instanceof DataInterface) {
					// Children of a record-starting element go into its new record; otherwise they
					// stay in the enclosing one.
					parserXML(tempNodeList, (DataInterface) value, gc != null ? gc : dbChildNode);
				} else if (value instanceof DataInterfaceList) {
					parserXML(tempNodeList, ((DataInterfaceList) value).getDataEntity(), gc != null ? gc : dbChildNode);
				} else if (value instanceof StringList) {
					// Each element of this name that the walk reaches appends its text, so the
					// list gathers all such occurrences.
					String mNodeValue = getNodeValue(nodeList.item(i));
					((StringList) value).add(mNodeValue);
				}
			}
		}
	}
	
	/**
	 * 获取节点值
	 * @param aNode
	 * @return
	 * @throws Exception
	 */
	private String getNodeValue(Node aNode) throws Exception {
		
        String returnString = "";
        NodeList childNodes = aNode.getChildNodes();
        if (childNodes != null) {
        	   for (int i = 0; i < childNodes.getLength(); i++) {
             	// Only direct TEXT_NODE children count; nested elements and CDATA sections are
             	// skipped, so <a>x<b>y</b>z</a> gives "xz" and an empty element gives "".
             	if (childNodes.item(i).getNodeType() == Node.TEXT_NODE)
             		
             		returnString += childNodes.item(i).getNodeValue();
             }
		}
       
        return returnString;
	}
}
