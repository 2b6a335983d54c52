package com.fentenix.pas.file;

public class FileInfo {
	public String getPath() {
		return path;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
		// fileName is what follows the last '/', e.g. "img/a.png" gives "a.png"; a path with no '/'
		// is the name itself.
		int i = this.path.lastIndexOf("/");
		this.fileName = this.path.substring(i + 1);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSize() {
		return size;
	}

	private String path;
	private String title;
	private String fileName;
	private int size;
}
