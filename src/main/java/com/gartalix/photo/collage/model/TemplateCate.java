/*
 * Describes a template category node with display fields and flags; subItems nests child
 * categories into a tree.
 */
package com.gartalix.photo.collage.model;

import java.io.Serializable;
import java.util.List;

public class TemplateCate implements Serializable
{
	public String name;
	public String icon;
	public String url;
	public Integer count;
	public boolean isSelect;
	public boolean isNew;
	public boolean isDefault;
	public List<TemplateCate> subItems;
}
