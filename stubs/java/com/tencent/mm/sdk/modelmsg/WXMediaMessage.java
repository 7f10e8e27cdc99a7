// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only what this app calls.
package com.tencent.mm.sdk.modelmsg;

/** A message to share: what it points to, with a title, description and thumbnail. */
public class WXMediaMessage {

	/** What a message carries, e.g. a web page. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	/** The thumbnail, encoded. */
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
