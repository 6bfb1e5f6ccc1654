/*
 * Mutable record for a file or folder: name, path, modification date, size, a parent CloudFile and
 * a list of child CloudFile entries. Only name and files can be read back; modified, size and
 * parent are set only by the constructor.
 */
package com.tallator.pdfeditor.model;

import com.vincent.cloud.entry.CloudFile;

import java.util.Date;
import java.util.List;

public class FileRecord {
	private String name;
	private String path;
	private Date modified;
	private long size;
	private CloudFile parent;
	private List<CloudFile> files;

	public FileRecord() {
	}
	public FileRecord(String name, String path, Date modified, long size, CloudFile parent,
			List<CloudFile> files) {
		this.name = name;
		this.path = path;
		this.modified = modified;
		this.size = size;
		this.parent = parent;
		this.files = files;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFiles(List<CloudFile> files) {
		this.files = files;
	}

	public List<CloudFile> getFiles() {

		return this.files;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
