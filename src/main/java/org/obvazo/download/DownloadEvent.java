package org.obvazo.download;

import org.obvazo.event.Event;

public class DownloadEvent extends Event {
	public byte[] Data;
	public String SourceUrl;

	public DownloadEvent(String type, String sourceUrl, byte[] data) {
		super(type);
		SourceUrl = sourceUrl;
		Data = data;
	}
}
