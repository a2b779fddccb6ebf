/*
 * Parses an XML document into fifteen node lists, one for each field name in nodeName, each
 * selected by the XPath //item/NAME. A row number is a position in these lists, and the row count
 * comes from the LID list. getNodeItem finds a field by name and returns the text at a row, or ""
 * for any miss. The constructor creates the three cache folders and then parses at once.
 */
package com.belroria.barobell;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Ringtones {
	BaseAdapter adapter;
	ListView list;
	String path="";  
	/**
	 * Row count from the LID list; it is 0 before parsing, after clear, or when parsing fails.
	 */
	int length=0;
	
	//이게 데이터를 담는다
	NodeList[] nodePointer=new NodeList[15];
	
	//받아내고 쓰는걸 변경하려면 이것을 변경해야한다
	String[] nodeName={"LID","SINGER","SONG","ALBUM","PRELISTENURL1","PRELISTENURL2","PRELISTENURL3","LONG1","LONG2","LONG3","IMGURL","BRLLPRICE","RINGPRICE","BELLSTATUS","RINGSTATUS"};
	
	Ringtones(String _path) {
		new File(VBaroBell.path1).mkdir();
		new File(VBaroBell.path1ringtone).mkdir();
		new File(VBaroBell.path1thumb).mkdir();
		
		this.path=_path;
		// The fetch and parse happen inside the constructor, on the calling thread;
		// ListBellActivity builds this object in doInBackground.
		parse(this.path);
	}
	
	
	public int size() {
		return this.length;
	}
	
	/**
	 * After clearing, length is 0, so getNodeItem returns "" for every query.
	 */
	public void clear() {
		for(int i=0; i<15; i++) {
			nodePointer[i]=null;
		}
		length=0;
		
	}

	
	
	private void parse(String path) {
		length=0;
		Document document;
		
		// An empty path leaves length at 0 and every list null.
		if(path==null || path.equals("")) return;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 외부 엔티티를 읽지 않도록 한다
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e) {
				// 파서가 이 기능을 지원하지 않음
			}
			try {
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 파서가 이 기능을 지원하지 않음
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// parse(String) treats the text as a URI and reads the document from it.
			document = builder.parse(path);
			
		} catch (SAXException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		}
		
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xPath = xPathFactory.newXPath();
		for(int i=0; i<this.nodePointer.length; i++) {
				try {
					nodePointer[i] = (NodeList) xPath.evaluate("//item/" + this.nodeName[i], document, XPathConstants.NODESET);//attrib evaluate
				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}
				if(i==0) {//first node load 
					// Each list holds only the nodes that are present, so row n of a field matches
					// row n of LID only when every item carries that field.
					length = nodePointer[0].getLength();
				}
		}
		
	}

	public String getNodeItem(String _nodeName, int no) {
		if(length==0) return "";
		
		if(_nodeName==null || _nodeName.equals("")) return "";
		
		// Linear, case-sensitive search over the fifteen names; an unknown name falls through to
		// "".
		for(int i=0; i<this.nodeName.length; i++) {
			if(this.nodeName[i].equals(_nodeName)) {
				// An item without this field has no node at its row; it reads as "".
				Node item = nodePointer[i].item(no);
				return item == null ? "" : item.getTextContent();
			}
		}
		
		return "";
	}
	
}
