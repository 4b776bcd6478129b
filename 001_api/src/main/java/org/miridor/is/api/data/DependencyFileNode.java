/*
 * Models a file as a node in a dependency graph: an integer id, a name that starts as the empty
 * string, and a list of the nodes it depends on. addDependency fills that list with no check for
 * duplicates or cycles, and drawDone only ever sets the drawn flag from false to true.
 */
package org.miridor.is.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DependencyFileNode implements Serializable{
	
	private static final long serialVersionUID = 7663081228929623578L;

	private int fileid;
	
	private String filename;
	
	private List<DependencyFileNode> dependlist;
	
	private boolean drawn;
	
	public DependencyFileNode(int fileid){
		dependlist = new ArrayList<DependencyFileNode>();
		this.fileid = fileid;
		this.filename = "";
		this.drawn = false;
	}
	
	public int getFileId(){
		return this.fileid;
	}
	
	public List<DependencyFileNode> getDependencyList(){
		return this.dependlist;
	}
	
	public void addDependency(DependencyFileNode dependency){
		this.dependlist.add(dependency);
	}
	
	public boolean isDrawn(){
		return this.drawn;
	}
	
	public void drawDone(){
		this.drawn = true;
	}
	
	public void setFilename(String filename){
		this.filename = filename;
	}
	
	public String getFilename(){
		return this.filename;
	}

}
