package com.tordavan.web.frameset.smvc.security.web.filter;

import com.tordavan.common.lang.CollectionUtils;
import com.tordavan.platform.common.utils.UrlUtils;
import com.tordavan.web.frameset.smvc.filter.AbstractBaseFilter;
import com.tordavan.web.frameset.smvc.filter.order.CommonFilterChainOrder;
import com.tordavan.web.frameset.smvc.security.web.xss.XssHttpRequestWrapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * <pre>
 * 用于xss攻击的全局过滤器。
 * 1.通过进入的url进行过滤
 * 2.对请求中的所有参数进行过滤
 * </pre>
 */
public class RequestParaXssFilter extends AbstractBaseFilter {

    private static final Logger logger = Logger.getLogger(RequestParaXssFilter.class);

    /**
     * 需要进行xss拦截+过滤的地址
     */
    private List<String> location;

    private PathMatcher pathMatcher = new AntPathMatcher();

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // The downstream chain also runs inside this try, so errors from later filters and the
        // handler are logged here too before they are thrown on.
        try {
            // If the URL has a query string, everything from the first "?" on is dropped, so
            // matching sees only the path.
            String requestUrl = UrlUtils.getRequestUrl(request);
            int firstQuestionMarkIndex = requestUrl.indexOf("?");
            if (firstQuestionMarkIndex != -1) {
                requestUrl = requestUrl.substring(0, firstQuestionMarkIndex);
            }
            if (!pathMatchesUrl(requestUrl)) {
                // Unmatched requests continue with the original request object.
                filterChain.doFilter(request, response);
                return;
            }
            // Downstream filters and the handler receive the wrapper in place of the raw request.
            XssHttpRequestWrapper xssHttpRequestWrapper = new XssHttpRequestWrapper(request);
            filterChain.doFilter(xssHttpRequestWrapper, response);
        } catch (Throwable t) {
            //出错时记录日志，并向外抛出异常
            logger.error("RequestParaXssFilter process error:",t);
            // Rethrowing a Throwable compiles here because Java's precise rethrow limits it to
            // unchecked types plus the declared ServletException and IOException.
            throw t;
        }
    }

    /**
     * 判断uri是否匹配路径
     *
     * @param requestURI 去掉查询串后的请求地址
     * @return 匹配任一配置地址时返回true
     */
    protected boolean pathMatchesUrl(String requestURI) {
        // An empty location list matches nothing, so no request gets wrapped.
        if (CollectionUtils.isEmpty(this.location)) {
            return false;
        }
        for (String pattern : location) {
            boolean matched = pathMatcher.match("/**/" + pattern, requestURI);
            if (logger.isDebugEnabled()) {
                logger.debug("Candidate is: '" + requestURI + "'; pattern is " + pattern + "; matched=" + matched);
            }
            // The first match decides, and the remaining patterns are not checked.
            if (matched) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getOrder() {
        // This is 41 from the shared counter, which sorts it after the session filter (31) and
        // before repeat-request blocking (51).
        return CommonFilterChainOrder.MVC_XSSREQUEST_FILTER;
    }

    public void setLocation(List<String> location) {
        this.location = location;
    }

}
