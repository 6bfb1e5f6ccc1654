/*
 * One outline entry with its title, URI, page and nested children, which toString prints one entry
 * per line.
 */
package com.vincent.pdf.mupdf;

public class Outline
{
	public String title;
	public String uri;
	public int page;
	public Outline[] children;

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(page);
		sb.append(": ");
		sb.append(title);
		sb.append(' ');
		sb.append(uri);
		sb.append('\n');
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				sb.append('\t');
				sb.append(children[i]);
				sb.append('\n');
			}
		}
		// Drops the trailing newline, so a leaf with page 3, title Intro and URI #p3 prints as "3:
		// Intro #p3".
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
}
