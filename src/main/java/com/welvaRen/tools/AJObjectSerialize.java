/*
 * Converts an object graph to indented UTF-8 XML by reflection and rebuilds an object from such
 * XML. The public Serialize creates a fresh DOM document in the static doc field. It then walks
 * every declared field recursively: simple values become text elements, arrays become an element
 * with isArray and length attributes and one item child per slot, and other objects become nested
 * elements. XmlToString then writes the tree out by hand. The public Deserialize parses the input
 * and loads the class named by the root tag. It creates an instance with the no-arg constructor
 * and fills each field from the child element whose name matches the field name, ignoring case.
 */
package com.welvaRen.tools;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class AJObjectSerialize {
	/**
	 * Shared document that every private Serialize helper creates nodes through, so those helpers
	 * only work after the public Serialize has assigned it; each call replaces it.
	 */
	private static Document doc = null;
	/**
	 * Returns true once the bytes are written and false on any exception, whose stack trace is
	 * printed; a null obj fails at getClass and also returns false. The stream is neither flushed
	 * nor closed here.
	 */
	public static boolean Serialize(Object obj,OutputStream output){		
		try {            
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();	
			doc = db.newDocument();
			// '$' from nested class names is written as "..", so com.a.Outer$Inner becomes the tag
			// com.a.Outer..Inner; Deserialize turns ".." back into "$".
			String objName = obj.getClass().getName().replace("$", ".."); 
			Element rootElement = doc.createElement(objName);
			Serialize(obj, rootElement);
			doc.appendChild(rootElement);
			
			byte[] data = XmlToString(rootElement).getBytes("UTF-8");

			output.write(data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the rebuilt object, or null when parsing, class loading or instantiation throws; the
	 * root class needs an accessible no-arg constructor.
	 */
	public static Object Deserialize(FileInputStream inputStream){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//拒绝DOCTYPE声明，防止外部实体注入
			try {
				// When the parser rejects this feature, the catch falls back to not expanding
				// entity references.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(inputStream);
			
			if (doc != null) {
				// The cast assumes the root element is the document's first child; any other first
				// node throws ClassCastException, which is caught and gives null.
				Element rootElement = (Element) doc.getFirstChild();
				if (rootElement != null) {
					// Reverses the "$" to ".." mapping done in Serialize.
					String objName = rootElement.getTagName().replace("..", "$");
					Class<?> clz = Class.forName(objName);
					if (clz != null) {
						Object obj = clz.newInstance();
						Deserialize(obj, rootElement);
						return obj;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}		
		return null;
	}
	
	/**
	 * Adds one child element per field declared on obj's own class, static fields included;
	 * inherited fields are not visited. An exception stops the remaining fields of this object.
	 */
	private static void Serialize(Object obj,Element rootElement){
		if(obj == null){
			return;
		}
		try{
            Field[] fields = obj.getClass().getDeclaredFields();
            for (int j = 0; j < fields.length; j++) {
                Field field = fields[j];
                field.setAccessible(true);
                String fieldName = field.getName();
                Class<?> fieldClass = field.getType();                               
                
                Element element=null;                         
                // An empty value comes only from a null String or wrapper or from an empty String,
                // so such fields get no element and keep their constructor value on load.
                if(IsGeneralType(fieldClass)){//基本类型
                	 String value = GetValueString(field, obj);
                	 //只序列化存在的值
                	 if(value.length() > 0){
                		 element = doc.createElement(fieldName);
                         Text text = doc.createTextNode(value);					
                         element.appendChild(text);
                	 }
                }
                else if(fieldClass.isArray()){//数组类型
                	element = Serialize(field, obj);
                }
                else{//其他类型
                	// Nested objects recurse into an element named after the field; a null
                	// reference writes nothing.
                	Object v = field.get(obj);
                	if (v != null) {						
						element = doc.createElement(fieldName);
						Serialize(v, element);
					}
                	
                }   
                if (element != null) {
                	rootElement.appendChild(element);
				}              
            }			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds the element for an array field, or returns null when the field is null. For example,
	 * int[]{3,0} becomes an element with isArray="true" and length="2" holding
	 * <item>3</item><item>0</item>.
	 */
	private static Element Serialize(Field field, Object obj){
		try{
			Object v = field.get(obj);
			if(v != null){
				Element element = doc.createElement(field.getName());
				//获取数组元素类型
				Class<?> itemClass = v.getClass().getComponentType();
				//获取数组长度
				int length = Array.getLength(v);
				element.setAttribute("isArray", "true");
				element.setAttribute("length", Integer.toString(length));
				for(int i=0;i<length;i++){
					Element item = doc.createElement("item");
					if (IsGeneralType(itemClass)) {//基本类型对象					
						String value = GetArrayValueString(v, i);
	                	 if(value.length() > 0){
	                		 Text text = doc.createTextNode(value);					
	                		 item.appendChild(text);
	                	 }
	                }else {//其他类型对象	                	
	                	Object itemObj = Array.get(v, i);
	                	// A null object slot leaves the item empty, because Serialize returns at
	                	// once on null.
	                	Serialize(itemObj, item);
	                }
					element.appendChild(item);
				}
				return element;
			}			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Rebuilds an array of the field's component type whose length is the smaller of the length
	 * attribute and the number of item children. For example, length="3" with two items gives a
	 * two-slot array.
	 */
	private static Object Deserialize(Field field, Object obj, Element root){

		try {
			Class<?> itemClass = field.getType().getComponentType();			
			String value = root.getAttribute("length");
			int valueLen = 0;
			if (value != null) {
				valueLen = Integer.valueOf(value);
			}
			
			Vector<Node> items = GetElementByTagName(root, "item");	
			int itemCount = items.size();
			int realCount = (valueLen > itemCount) ? itemCount : valueLen;
			//创建特定类型的数组，长度为realCount
			Object array = Array.newInstance(itemClass, realCount);
			for (int i = 0; i < realCount; i++) {
				
				Element item = (Element)items.get(i);
                // Items without text keep the new array's default (0, false or null).
                if (IsGeneralType(itemClass)) {//基本类型对象					
					Node textNode = item.getFirstChild();
					String itemValue = (textNode == null) ? null : textNode.getNodeValue();
					if (itemValue != null && itemValue.length() > 0) {
						SetArrayValueString(array, i, itemValue);
					}
                }
                else if (item.hasChildNodes()) {//其他类型对象	                	
                	Object arrayItem = itemClass.newInstance();
                	Deserialize(arrayItem, item);
                	Array.set(array, i, arrayItem);
                }
			}
			return array;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fields with no matching child element keep the value the instance already has.
	 */
	private static void Deserialize(Object obj, Element root){
            try {
				Field[] fields = obj.getClass().getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					field.setAccessible(true);
				    String fieldName = field.getName();
				    Class<?> fieldClass = field.getType();
				    
				    Element childElement = (Element) GetFirstElementByTagName(root, fieldName);
				    if (childElement != null) {
				    	//基本类型
					     if(IsGeneralType(fieldClass)){				    	     
				    	     childElement.getFirstChild();
				    	     // Elements written for simple fields always carry a text child,
				    	     // because empty values are never written.
				    	     String value = childElement.getFirstChild().getNodeValue();
				    	     SetValueString(obj, field, value);
				         }				    
				         else if(fieldClass.isArray()){//数组类型
				        	 Object array = Deserialize(field, obj, childElement);
				        	 // If the array helper fails it returns null, so the field is set to
				        	 // null.
				        	 field.set(obj, array);
					     }
					     else{//其他类型
					    	 // The field's declared type must be concrete and have a no-arg
					    	 // constructor.
					    	 Object newChild = fieldClass.newInstance();
					    	 Deserialize(newChild, childElement);
					    	 field.set(obj, newChild);
					     }   
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
		
	}
	
	/**
	 * Returns the first direct child whose node name equals nodeName, ignoring case, or null; text
	 * nodes are named "#text", so they do not match field names.
	 */
	private static Node GetFirstElementByTagName(Element root, String nodeName){
		NodeList nodeList = root.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeName().equalsIgnoreCase(nodeName)) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Collects every matching direct child in document order; array items depend on this order.
	 */
	private static Vector<Node> GetElementByTagName(Element root, String nodeName){
		Vector<Node> items = new Vector<Node>();
		NodeList nodeList = root.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeName().equalsIgnoreCase(nodeName)) {
				items.add(node);
			}
		}
		
		return items;
	}
	
	/**
	 * Primitives, their wrappers and String count as simple and are written as text; every other
	 * type is handled as an array or a nested object.
	 */
	private static boolean IsGeneralType(Class<?> cls){		
		
		return cls == boolean.class || cls == Boolean.class || 
		cls == byte.class || cls == Byte.class || 
		cls == short.class || cls == Short.class || 
		cls == int.class || cls == Integer.class || 
		cls == long.class || cls == Long.class || 
		cls == float.class || cls == Float.class || 
		cls == double.class || cls == Double.class || 
		cls == String.class;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String GetArrayValueString(Object obj, int index){		
		// Wrapper component types such as Integer[] fall to the final branch and use toString; any
		// exception is swallowed and leaves "".
		Class cls = obj.getClass().getComponentType();
		String value = "";
		try {
			if (cls == byte.class) {			
				value = Byte.toString(Array.getByte(obj, index));
			}
			else if (cls == boolean.class) {
				value = Boolean.toString(Array.getBoolean(obj, index));
			} 
			else if (cls == short.class) {
				value = Short.toString(Array.getShort(obj, index));
			} 
			else if (cls == int.class) {
				value = Integer.toString(Array.getInt(obj, index));
			} 
			else if (cls == long.class) {
				value = Long.toString(Array.getLong(obj, index));
			} 
			else if (cls == float.class) {
				value = Float.toString(Array.getFloat(obj, index));
			} 
			else if (cls == double.class) {
				value = Double.toString(Array.getDouble(obj, index));
			} 
			else if (cls == String.class) {                                 
				String v = (String) Array.get(obj, index);
				value = (v == null) ? "" : v;
			}
			else{
				Object v = Array.get(obj, index);
				value = (v == null) ? "" : v.toString();
			}
			
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Wrapper fields take the final branch: toString, or "" for null. On an exception "" is
	 * returned, so the field is skipped.
	 */
	private static String GetValueString(Field field, Object obj){
		
		try {
			Class<?> cls = field.getType();
			String value = null;
			if (cls == byte.class) {			
				value = Byte.toString(field.getByte(obj));
			} 
			else if (cls == boolean.class) {
				value = Boolean.toString(field.getBoolean(obj));
			}
			else if (cls == short.class) {
				value = Short.toString(field.getShort(obj));
			} 
			else if (cls == int.class) {
				value = Integer.toString(field.getInt(obj));
			} 
			else if (cls == long.class) {
				value = Long.toString(field.getLong(obj));
			} 
			else if (cls == float.class) {
				value = Float.toString(field.getFloat(obj));
			} 
			else if (cls == double.class) {
				value = Double.toString(field.getDouble(obj));
			} 
			else if (cls == String.class) {                                 
				String v = (String) field.get(obj);
				value = (v == null) ? "" : v;
				
			}
			else{
				//其他类型，使用toString()输出
				Object v = field.get(obj);
				value = (v == null) ? "" : v.toString();
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return "";
	}
	
	/**
	 * Builds a wrapper or String from text and returns null for any other class. Bad numeric text
	 * throws NumberFormatException to the caller. Boolean gives true only for "true", ignoring
	 * case.
	 */
	private static Object CreateGenenicObject(Class<?> cls, String value){
		Object obj = null;
		if(cls == Boolean.class){
			obj = new Boolean(value);
		}
		else if(cls == Byte.class){
			obj = new Byte(value);
		}
		else if(cls == Short.class){
			obj = new Short(value);
		}
		else if(cls == Integer.class){
    		obj = new Integer(value);
    	}
    	else if(cls == Long.class){
    		obj = new Long(value);
    	}
    	else if(cls == Float.class){
    		obj = new Float(value);
    	}
    	else if(cls == Double.class){
    		obj = new Double(value);
    	}
    	else if(cls == String.class){
    		obj = new String(value);
    	}
		return obj;
	}
	
	/**
	 * Primitive fields are parsed with valueOf and unboxed; all others go through
	 * CreateGenenicObject. Text that fails to parse prints a stack trace and leaves the field
	 * unchanged.
	 */
	private static void SetValueString(Object obj, Field field, String value){
		try {
			Class<?> cls = field.getType();
			if(cls == byte.class){
				 field.setByte(obj, Byte.valueOf(value));
			}
			else if(cls == boolean.class){
				 field.setBoolean(obj, Boolean.valueOf(value));
			}
			else if(cls == short.class){
				 field.setShort(obj, Short.valueOf(value));
			}
			else if(cls == int.class){
				 field.setInt(obj, Integer.valueOf(value));
			}
			else if(cls == long.class){
				 field.setLong(obj, Long.valueOf(value));
			}
			else if(cls == float.class){
				 field.setFloat(obj, Float.valueOf(value));
			}
			else if(cls == double.class){
				 field.setDouble(obj, Double.valueOf(value));
			}
			else{
				field.set(obj, CreateGenenicObject(cls, value)); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors SetValueString for one array slot; a parse failure leaves the slot at its default.
	 */
	private static void SetArrayValueString(Object array, int index, String value){
		Class<?> cls = array.getClass().getComponentType();
		try {
			if(cls == byte.class){
				 Array.setByte(array, index, Byte.valueOf(value));
			}
			else if(cls == boolean.class){
				Array.setBoolean(array, index, Boolean.valueOf(value));
			}
			else if(cls == short.class){
				Array.setShort(array, index, Short.valueOf(value));
			}
			else if(cls == int.class){
				Array.setInt(array, index, Integer.valueOf(value));
			}
			else if(cls == long.class){
				Array.setLong(array, index, Long.valueOf(value));
			}
			else if(cls == float.class){
				Array.setFloat(array, index, Float.valueOf(value));
			}
			else if(cls == double.class){
				Array.setDouble(array, index, Double.valueOf(value));
			}
			else{
		        Array.set(array, index, CreateGenenicObject(cls, value));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepends the declaration; its UTF-8 encoding matches the bytes Serialize produces.
	 */
	private static String XmlToString(Node root)
	{
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
		String xml = XmlToString(root, 0);
		return head + xml;
	}

	/**
	 * Recursive pretty printer. Text is escaped for & < > " and '. Each element is indented with
	 * one tab per depth level, and its attributes are written in map order. For example, a depth-1
	 * element holding text a<b gives a tab, <name>a&lt;b</name> and a newline.
	 */
	private static String XmlToString(Node xmlNode,int depth)
	{
		String xmlValue = "";		
		if (Text.class.isInstance(xmlNode)){
			xmlValue = xmlNode.getNodeValue();	
			xmlValue = xmlValue.replace("&", "&amp;");
			xmlValue = xmlValue.replace("<", "&lt;");
			xmlValue = xmlValue.replace(">", "&gt;");
			xmlValue = xmlValue.replace("\"", "&quot;");
			xmlValue = xmlValue.replace("'", "&apos;");
		}
		else if(Element.class.isInstance(xmlNode)){
			Element element = (Element)xmlNode;
			//缩进
	        for(int i=0;i<depth;i++){
				xmlValue += "\t";
			}
			
			xmlValue += "<";			
			xmlValue += element.getTagName();
			
	        NamedNodeMap attrs = element.getAttributes();
	        if (attrs != null) {
	        	for(int i=0;i<attrs.getLength();++i){
					Node attr = attrs.item(i);
					xmlValue += " " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"";
				}
			}
			xmlValue += ">";

			NodeList childNodeList = xmlNode.getChildNodes();	       
	        // An element with no children is written on one line.
	        boolean oneLine = (childNodeList == null || childNodeList.getLength() == 0);
	        if (childNodeList != null && childNodeList.getLength() > 0) {
	            // A single text child also stays on the tag's line. Any other content starts on a
	            // new line, and the closing tag gets indented below it.
	            if (childNodeList.getLength() == 1 && Text.class.isInstance(childNodeList.item(0))) {
	                oneLine = true;
	            }
	            if(!oneLine){
	            	xmlValue += "\n";
	            }
				for(int i=0;i<childNodeList.getLength();++i){
					Node v = childNodeList.item(i);
					xmlValue += XmlToString(v, depth+1);
				}
			}
	        if(!oneLine){
		        for(int i=0;i<depth;i++){
					xmlValue += "\t";
				}
	        }
			xmlValue += "</" + element.getTagName() + ">" + "\n";
		}
		return xmlValue;
	}
}
