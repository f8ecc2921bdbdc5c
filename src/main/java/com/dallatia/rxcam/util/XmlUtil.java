/*
 * Reads the alarm_type XML resource into a list of AlarmType objects. It walks the pull parser's
 * events until the end of the document and adds one AlarmType for each start tag named alarm_name,
 * closing the parser afterwards.
 */
package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dallatia.rxcam.viewdata.AlarmType;
import com.quavavel.R;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {
	
	public static ArrayList<AlarmType> readAlarmTypeXML(Context context) {
		ArrayList<AlarmType> mAlarmTypeList = new ArrayList<AlarmType>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.alarm_type);
		try {
			while(parser.getEventType() != XmlResourceParser.END_DOCUMENT){
				if(parser.getEventType() == XmlResourceParser.START_TAG){
					if(parser.getName().equals("alarm_name")){
						// Attributes are read by index, not by name, so their order inside each
						// alarm_name element decides which constructor argument gets which value.
						AlarmType mAlarmType = new AlarmType(parser.getAttributeValue(0), parser.getAttributeValue(1));	
						mAlarmTypeList.add(mAlarmType);
					}
				}else if(parser.getEventType() == XmlResourceParser.END_TAG){
					
				}else{
					parser.getEventType();
				}
				// Every branch reaches this advance, so the loop cannot spin on one event; a parse
				// or I/O error ends it early and returns only the entries collected so far.
				parser.next();		
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return mAlarmTypeList;
	}
	
}
