package net.elbenex.bcy.view.comic;

import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Reads comments in the Bilibili XML format: one {@code <d p="time,type,size,color,...">text</d>}
 * per comment, time in seconds, color as a decimal RGB number. Comments of a type the factory
 * cannot make are skipped.
 */
public class BiliDanmukuParser extends BaseDanmakuParser {

	@Override
	protected Danmakus parse() {
		Danmakus result = new Danmakus();
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput((InputStream) mDataSource.data(), "UTF-8");
			int event = xml.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
					String p = xml.getAttributeValue(null, "p");
					String text = xml.nextText();
					BaseDanmaku item = createItem(p, text);
					if (item != null) {
						result.addItem(item);
					}
				}
				event = xml.next();
			}
		} catch (XmlPullParserException e) {
			// Comments read before the error are kept.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private BaseDanmaku createItem(String p, String text) {
		if (p == null) {
			return null;
		}
		String[] values = p.split(",");
		if (values.length < 4) {
			return null;
		}
		long time = (long) (Float.parseFloat(values[0]) * 1000);
		int type = Integer.parseInt(values[1]);
		float size = Float.parseFloat(values[2]);
		int color = (int) (Long.parseLong(values[3]) | 0xFF000000L);

		BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(type);
		if (item == null) {
			return null;
		}
		item.setTime(time);
		// The same density scaling as the comments the reader sends itself.
		item.textSize = size * (mDisp.getDensity() - 0.6f);
		item.textColor = color;
		item.textShadowColor = color == Color.BLACK ? Color.WHITE : Color.BLACK;
		item.text = text;
		return item;
	}
}
