/*
 * Pair of source url and target folder with no setters; neither value is checked, so null passes
 * through.
 */
package net.elbenex.bcy.entity.download;

/**
 * 描述：一个下载任务，url下载到path（相对存储根目录的文件夹）中
 */
public class FileDownloadData {

	private String url;
	private String path;

	public FileDownloadData(String url, String path) {
		this.url = url;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

}
