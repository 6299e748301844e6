/*
 * Servlet filter that passes a request on when its session already holds an SSO user, and
 * otherwise checks a ticket with the SSO server. The subclass supplies the ticket through
 * getTicket. An empty ticket, or any answer other than 200 from ssoUrl plus /validate, sends the
 * subclass's login redirect. A 200 answer's JSON body becomes the session user and the subclass's
 * client redirect is sent. Both URLs are looked up once per filter instance, under their keys in
 * /sso.properties.
 */
package com.elsavan.qxb.uap.client.web.filter;

import com.elsavan.qxb.uap.client.constants.SSOConstants;
import com.elsavan.qxb.uap.client.entity.SSOUser;
import com.elsavan.qxb.uap.client.properties.PropertiesUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName SSOFilter
 * @Description sso过滤器
 */
public abstract class SSOFilter implements Filter {

    /**
     * Base URL of the SSO server, with /validate appended below; it is not final, so a subclass or
     * same-package code can replace it after construction, as the test does.
     */
    protected String ssoUrl = PropertiesUtil.getValue("ssoUrl", "/sso.properties");

    protected String clientUrl = PropertiesUtil.getValue("clientUrl", "/sso.properties");

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        // getSession() with no argument creates a session when none exists, so the session
        // attribute set later is kept for the next request.
        if (request.getSession().getAttribute(SSOConstants.SSO_USER) != null) {
            chain.doFilter(request, response);
            return;
        }
        String ticket = getTicket(request);
        // The ticket goes into the query string exactly as given, so it must already be valid
        // there.
        HttpURLConnection conn = StringUtils.isEmpty(ticket) ? null
                : (HttpURLConnection) new URL(ssoUrl + "/validate?ticket=" + ticket).openConnection();
        // getResponseCode performs the request; any status but 200, such as 404 for an unknown
        // ticket, leads to the login redirect, and such a response's body is not read.
        if (conn == null || conn.getResponseCode() != HttpServletResponse.SC_OK) {
            redirectSSOServiceUrl(request, response);
            return;
        }
        // A fresh ObjectMapper fails on unknown properties by default, so a body with fields other
        // than userName makes readValue throw.
        SSOUser user = new ObjectMapper().readValue(conn.getInputStream(), SSOUser.class);
        request.getSession().setAttribute(SSOConstants.SSO_USER, user);
        // The chain is not called after a successful validation; the subclass's response ends this
        // request, and the next request passes the session check.
        redirectClientServiceUrl(user, request, response);
    }

    protected abstract void redirectSSOServiceUrl(HttpServletRequest request, HttpServletResponse response) throws IOException;

    protected abstract void redirectClientServiceUrl(SSOUser user, HttpServletRequest request, HttpServletResponse response) throws IOException;

    protected abstract String getSSOServiceUrl(HttpServletRequest request) throws IOException;

    protected abstract String getSSOReturnUrl(HttpServletRequest request);

    protected abstract String getTicket(HttpServletRequest request);
}
