/*
 * Wraps an incoming servlet request so that every parameter value is encoded or filtered once, at
 * construction, and every later parameter lookup reads the processed copy. The constructor copies
 * the request's parameter map, picks a processing mode from the "_xss_action" parameter or request
 * attribute, then rewrites each value array. The overridden getters serve only that stored map,
 * never the wrapped request's parameters.
 */
package com.tordavan.web.frameset.smvc.security.web.xss;

import com.alibaba.china.fasttext.security.util.FastEntities;
import com.alibaba.china.fasttext.security.xss.Policy;
import com.alibaba.china.fasttext.security.xss.PolicyException;
import com.alibaba.china.fasttext.security.xss.XssXppScanner;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.collections.iterators.IteratorEnumeration;
import org.apache.log4j.Logger;

/**
 * 对外部输入参数进行转义或XSS过滤的请求包装
 */
public class XssHttpRequestWrapper extends HttpServletRequestWrapper {
	
   protected static final Logger logger = Logger
			.getLogger(XssHttpRequestWrapper.class);
    //请求
    private HttpServletRequest wrapperRequest;
    //存储 参数
    private Map parameters = new HashMap();
    /**
     * Shared by all instances: it is built with the loose policy on the first construction and
     * reused afterwards.
     */
    private static XssXppScanner scanner = null;
    /**
     * Processing mode for this request; null or empty means HTML 4.0 entity escaping.
     */
    private String action = null;
    public XssHttpRequestWrapper(HttpServletRequest request) {
        super(request);
        this.wrapperRequest = request;
        Map requestMap = wrapperRequest.getParameterMap();
        if(null != requestMap && requestMap.size()>0)
        {
            Iterator i = requestMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                String[] values = (String[]) entry.getValue();
                parameters.put(key, values);
            }
        }
     
        try{
            if(scanner==null)
            scanner= new XssXppScanner(Policy.getLoosePolicyInstance());
            //参数处理方式，客户端指定不作处理时，以服务端设置的同名请求属性为准，未设置则按html4编码
            action = request.getParameter("_xss_action");
            // A client asking for no processing is not obeyed directly: the mode is replaced by
            // the server-set request attribute of the same name. If the server set none, action
            // becomes null, so a client sending LITERAL still gets HTML4 escaping.
            if ("LITERAL".equals(action) || "URL_FILTER".equals(action))
                action = (String) request.getAttribute("_xss_action");
        	postProcessParams();
        	
        	
        }catch(PolicyException e)
        {
           // A PolicyException from the scanner is rethrown unchecked, so the wrapper cannot be
           // created.
           throw new RuntimeException(e);
        }
       
    }
    private void postProcessParams()
    {
        // put only replaces the values of keys already present, so it does not structurally change
        // the map being iterated.
        for(Iterator<String> iterator = this.parameters.keySet().iterator();iterator.hasNext();)
        {
                String key = iterator.next();
                parameters.put(key,processValues(key ));
        }
       
    }
   
    /**
     * Any mode not named below falls back to HTML4 escaping, as no mode does. Results are written
     * back into the array stored in parameters, which is also returned.
     */
    private String[] processValues(String key)
    {
        String[] values = (String[]) parameters.get(key);
        for(int i=0;i<values.length;i++)
        {
            String value = values[i];
            // False only for null entries, which are left unchanged.
            if(value instanceof String)
            {
                //对指定的不转码的不转码
                if(action!=null && !"".equals(action))
                {
                    if(action.equals("JAVASCRIPT_ENCODE"))
                    {
                        value = FastEntities.escapeJavaScript( value  );
                    }
                    else if(action.equals("XML_ENCODE"))
                    {
                        value = FastEntities.XML.escape(value  );
                    }
                    else if(action.equals("HTML_XSS_FILTER"))
                    {
                        value = scanner.scan( value  );
                    }
                    else if(action.equals("LITERAL"))
                    {//不作处理
                        
                    }
                    else if(action.equals("URL_FILTER"))
                    {//不作处理
                        
                    }
                    else
                    {
                        value = FastEntities.HTML40.escape( value  );//标准的html4编码
                    }
                    
                }
                else
                {
                    value = FastEntities.HTML40.escape( value );//标准的html4编码
                }
            }
            values[i]=value;
        }
        return  values;     
    }
        //重新getParameter值
        public String getParameter(String name) {
        	 String[] paras = (String[]) parameters.get(name);
            if (paras == null)
				return null;
            // Only the first processed value is returned when a name has several.
            return paras[0];
        }
        public Map getParameterMap() {
            // Returns the live internal map, so a caller's changes show up in later getParameter
            // calls.
            return parameters;
        }
        public Enumeration getParameterNames() {
            return new IteratorEnumeration(parameters.keySet().iterator());
        }
        public String[] getParameterValues(String name) {
            return (String[]) parameters.get(name);
        }



    
}
