/*
 * Describes one page of templates with an error message, a title and URLs for the previous and
 * next pages.
 */
package com.gartalix.photo.collage.model;

import java.util.List;

public class TemplateList
{
	public String errorMsg;
	public List<Template> items;
	public String preUrl;
	public String nextUrl;
	public String title;
}
