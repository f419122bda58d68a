package com.tordavan.web.frameset.smvc.filter;

import com.tordavan.common.lang.StringUtils;
import com.tordavan.platform.common.utils.LogUtil;
import com.tordavan.web.frameset.smvc.filter.order.CommonFilterChainOrder;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 类 {@code MvcCharacterEncodingFilter} 输入字符编码和输出字符编码都在这里处理
 * 
 *
 */
public class MvcCharacterEncodingFilter extends AbstractBaseFilter {

	private static final Logger	logger							= Logger.getLogger(MvcCharacterEncodingFilter.class);

	public static final String	INPUT_CHARSET					= "_input_charset=";
	
	public static final String	OUT_PUT_CHARSET					= "_output_charset=";

	private String				inPutCharset					= "UTF-8"; // 默认utf-8
	
	private String				outPutCharset					= "UTF-8"; // 默认utf-8

	/**
	 * Do filter internal.
	 * 
	 * @param request the request
	 * @param response the response
	 * @param filterChain the filter chain
	 * @throws ServletException the servlet exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
									throws ServletException, IOException {

		// This is read before anything is changed. A non-empty client-declared encoding means the
		// configured defaults further down are skipped.
		String charsetFromContent = request.getCharacterEncoding();
		String qryCharset = null;
		String outCharset = null;
		boolean inputCharSetFlag = false;
		boolean outPutCharSetFlag = false;

		// 1.首先从URL的QUERY STRING中取字符编码
		if (request.getMethod().equals("GET")) {
			String queryString = request.getQueryString();
			// 输入字符编码
			if (null != queryString && queryString.indexOf(INPUT_CHARSET) != -1) {
				// The value starts right after the first "_input_charset=". For example,
				// "a=1&_input_charset=GBK&b=2" gives "GBK".
				String tmpStr = queryString.substring(queryString.indexOf(INPUT_CHARSET) + INPUT_CHARSET.length());
				try {
					// With no '&' after the value, indexOf returns -1 and substring throws. The
					// catch then takes the rest of the string, so "_input_charset=GBK" gives
					// "GBK".
					qryCharset = tmpStr.substring(0, tmpStr.indexOf("&"));
				} catch (Exception e) {
					qryCharset = tmpStr;
				}
				// An empty value, as in "_input_charset=&x", leaves the request encoding
				// untouched.
				if (StringUtils.hasText(qryCharset)) {
					LogUtil.debug(logger, "Setting request character encoding to : " + qryCharset + " via query string.");
					inputCharSetFlag = true;
					// The servlet API requires this before parameters or the body are read, so
					// this filter must run before anything reads them.
					request.setCharacterEncoding(qryCharset);
				}
			}

			// 输出字符编码
			if (null != queryString && queryString.indexOf(OUT_PUT_CHARSET) != -1) {
				String tmpStr = queryString.substring(queryString.indexOf(OUT_PUT_CHARSET) + OUT_PUT_CHARSET.length());
				try {
					// This uses the same extraction as the input charset. A trailing value without
					// '&' is taken whole through the catch.
					outCharset = tmpStr.substring(0, tmpStr.indexOf("&"));
				} catch (Exception e) {
					outCharset = tmpStr;
				}
				if (StringUtils.hasText(outCharset)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Setting response character encoding to : " + outCharset + " via query string.");
					}
					outPutCharSetFlag = true;
					response.setCharacterEncoding(outCharset);
				}
			}
		}

		// 2.最后才从配置文件中取配置编码
		if (!StringUtils.hasText(charsetFromContent)) {
			LogUtil.debug(logger, "Setting request character encoding to : " + inPutCharset + " via configuration.");
			if (!inputCharSetFlag) {
				request.setCharacterEncoding(inPutCharset);
			}
			if (!outPutCharSetFlag) {
				response.setCharacterEncoding(outPutCharset);
			}
		}
		filterChain.doFilter(request, response);
	}

	/**
	 * Gets the order.
	 * 
	 * @return the order
	 */
	@Override
	public int getOrder() {
		return CommonFilterChainOrder.MVC_CHAR_ENCODING_FILTER;
	}

	/**
	 * Sets the in put charset.
	 * 
	 * @param inPutCharset the new in put charset
	 */
	public void setInPutCharset(String inPutCharset) {
		this.inPutCharset = inPutCharset;
	}

	/**
	 * Sets the out put charset.
	 * 
	 * @param outPutCharset the new out put charset
	 */
	public void setOutPutCharset(String outPutCharset) {
		this.outPutCharset = outPutCharset;
	}
}
