/*
 * Servlet context listener whose only work is calling GlobalData.init when the web application
 * starts, which loads the upload limit and the configured Constants values. Context shutdown and
 * session events do nothing.
 */
package com.xt.gkoa.common;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class ContextListener extends HttpServlet implements ServletContextListener, HttpSessionListener {

    private static final long serialVersionUID = -6054902307955285858L;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // Any exception from GlobalData.init here propagates to the container, for example a
        // non-numeric upload_file_size.
        GlobalData.init(sce.getServletContext());

    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

    @Override
    public void sessionCreated(HttpSessionEvent sessionEvent) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent sessionEvent) {
    }

}
