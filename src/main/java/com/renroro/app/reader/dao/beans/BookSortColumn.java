/*
 * Maps one row of the bookshelf_sort_column table through ORMLite: a named sort entry keyed by a
 * caller-supplied sort_id, with an associate_id string and a remark.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookshelf_sort_column")
public class BookSortColumn implements Serializable {

	private static final long serialVersionUID = 4986010826418128143L;

	@DatabaseField(id= true)
	private String sort_id;
	
	@DatabaseField(defaultValue="")
	private String sort_name;
	
	/**
	 * Starts as an empty string on construction, though the column itself declares no default
	 * value.
	 */
	@DatabaseField
	private String associate_id="";
	
	@DatabaseField
	private String remark;

	public String getAssociate_id() {
		return associate_id;
	}

	public String getRemark() {
		return remark;
	}

	public String getSort_id() {
		return sort_id;
	}

	public String getSort_name() {
		return sort_name;
	}

	public void setAssociate_id(String associate_id) {
		this.associate_id = associate_id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}

	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
	}
	
}
