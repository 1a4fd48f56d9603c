/*
 * Sets HTTP 417 on the response and returns the exception message, or the exception text plus its
 * first stack frame when the message is null.
 */
package com.ai.abc.studio.util;

import javax.servlet.http.HttpServletResponse;

public class ReturnExceptionMsgUtil {

	public static String getExceptionMsg(HttpServletResponse response, Exception e)
	{
		response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
		String retValue = null;
		if (null != e.getMessage())
			retValue = e.getMessage();
		if (null == retValue)
			retValue = e.toString() +":"+e.getStackTrace()[0].toString();
		
		return retValue;
	}
}
