/*
 * Adds cloneContext, which copies this context through clone(); if cloning is refused, it logs the
 * exception and returns null.
 */
package com.pellabex.phonerepair.models;

import org.apache.http.protocol.BasicHttpContext;

public class AWBasicHttpContext extends BasicHttpContext implements Cloneable
{
	
	public BasicHttpContext cloneContext()
	{
		try
		{
			return (BasicHttpContext) this.clone();
		}
		catch (CloneNotSupportedException e1)
		{
			e1.printStackTrace();
			return null;
		}
	}
	
}
