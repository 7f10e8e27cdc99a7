/*
 * Upload result carrying one path string, exposed read-only.
 */
package net.elbenex.bcy.entity.upload;

/**
 * 描述：上传成功后文件在服务器上的完整地址
 */
public class Upload {

	private String fullPath;

	public String getFullPath() {
		return fullPath;
	}

}
