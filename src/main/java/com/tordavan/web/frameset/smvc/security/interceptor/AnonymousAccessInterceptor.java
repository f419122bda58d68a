/*
 * Spring MVC interceptor that stops requests without a login. When a login URL is configured and
 * the thread's AuthToken has no LoginInfo, it redirects to the context path plus that URL and
 * blocks the handler. For any method other than POST, it first saves the requested URL in the
 * session under targ_url. With no login URL set, every request passes. loginUrl and webHelper come
 * in through setters.
 */
package com.tordavan.web.frameset.smvc.security.interceptor;

import com.tordavan.common.lang.StringUtils;
import com.tordavan.web.frameset.smvc.security.context.OperationContextHolder;
import com.tordavan.web.frameset.smvc.util.WebHelper;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * <pre>
 * 匿名访问权限拦截器
 * </pre>
 */
public class AnonymousAccessInterceptor implements HandlerInterceptor {

    /***
     * 日志文件
     */
    private static final Logger logger = Logger.getLogger(AnonymousAccessInterceptor.class);

    /**
     * 登录地址
     */
    private String loginUrl;

    /**
     * web helper
     */
    private WebHelper webHelper;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // 判断是否需要拦截登录
        if (!applyAnonymousForThisRequest(request)) {
            // No usable login URL is configured, so the login check is skipped.
            return true;
        }
        // 判断loginUserId是否为空
        if (OperationContextHolder.getAuthToken().getLoginInfo() == null) {
            // Reaching here means getAuthToken found or created a token without LoginInfo, which
            // is the anonymous case.
            String method = request.getMethod();
            if (logger.isDebugEnabled()) {
                logger.debug(MessageFormat.format("{0} request not login check for redirect login page.", method));
            }

            //不等于POST请求的才看作是需要跳转到原请求地址的
            if (!StringUtils.equals("POST", method)) {
                // Only non-POST requests are saved; getSession(true) creates a session if none
                // exists, so the URL lasts until after login.
                String thisURL = webHelper.getRequestURL(request);
                //登录成功后重定向的地址
                request.getSession(true).setAttribute("targ_url", thisURL);
            }
            // loginUrl is appended straight to the context path: with context /app and loginUrl
            // /login, the redirect goes to /app/login.
            response.sendRedirect(request.getContextPath() + this.loginUrl);
            // Returning false ends processing, so the handler and later interceptors do not run
            // for this request.
            return false;
        }
        return true;
    }

    /**
     * Empty, as is afterCompletion: all of the interceptor's work happens in preHandle.
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {

    }

    /**
     * 当前请求是否需要进行匿名权限检查
     *
     * @param request 请求
     * @return true表示需要，false标识不需要
     */
    protected boolean applyAnonymousForThisRequest(HttpServletRequest request) {
        // Subclasses may override this to exempt requests; here the answer depends only on whether
        // loginUrl is set.
        if (StringUtils.isBlank(this.loginUrl)) {
            logger.warn("PermissionAccessInterceptor Definition is invalid, because loginUrl is null.");
            return false;
        }
        return true;
    }

    //setters
    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setWebHelper(WebHelper webHelper) {
        this.webHelper = webHelper;
    }
}
