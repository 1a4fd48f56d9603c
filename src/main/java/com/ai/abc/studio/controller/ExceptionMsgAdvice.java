/*
 * Catches every exception thrown from a controller and passes the response and exception to
 * ReturnExceptionMsgUtil, whose returned string becomes the response body.
 */
package com.ai.abc.studio.controller;

import com.ai.abc.studio.util.ReturnExceptionMsgUtil;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Every failure of a controller answers status 417 with its message.
 */
@RestControllerAdvice
public class ExceptionMsgAdvice {

    @ExceptionHandler(Exception.class)
    public String getExceptionMsg(HttpServletResponse response, Exception e) {
        return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
    }
}
