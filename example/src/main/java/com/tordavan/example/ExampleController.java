/*
 * Demo endpoints that exercise the framework on a live request. They cover character encodings, a
 * login that puts an AuthToken in the session, reading the current user, ending the session, and
 * raw session attribute reads and writes. Others throw exceptions from both page handlers and JSON
 * handlers so that exception resolution can be seen. Every plain-text reply goes through print.
 */
package com.tordavan.example;

import com.tordavan.platform.common.exception.BaseRuntimeException;
import com.tordavan.web.frameset.smvc.json.result.WebBaseResult;
import com.tordavan.web.frameset.smvc.security.context.AuthToken;
import com.tordavan.web.frameset.smvc.security.context.LoginInfo;
import com.tordavan.web.frameset.smvc.security.context.OperationContextHolder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 示例应用：每个请求演示框架的一项功能
 */
@Controller
public class ExampleController {

	@GetMapping("/echo.htm")
	public void echo(@RequestParam(required = false) String text, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// Shows the text together with the request and response encodings, so charset handling can
		// be checked by eye; a missing text prints as 'null'.
		print(response, "text=" + text + "\nrequest encoding=" + request.getCharacterEncoding()
				+ "\nresponse encoding=" + response.getCharacterEncoding());
	}

	@GetMapping("/login.htm")
	public void login(@RequestParam(required = false) String userId, HttpSession session,
			HttpServletResponse response) throws IOException {
		// A missing or blank userId gets status 400 and no token is stored.
		if (!StringUtils.hasText(userId)) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			print(response, "userId is required");
			return;
		}
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setUserId(userId);
		AuthToken authToken = new AuthToken();
		authToken.setLoginInfo(loginInfo);
		// The token holds only a LoginInfo with the user id and is stored under
		// SESSION_AUTH_TOKEN. The reply also shows the targ_url session attribute, which prints
		// 'null' if nothing set it.
		session.setAttribute("SESSION_AUTH_TOKEN", authToken);
		print(response, "login " + userId + ", targ_url=" + session.getAttribute("targ_url"));
	}

	@GetMapping("/my/home.htm")
	public void home(HttpServletResponse response) throws IOException {
		print(response, "userId=" + OperationContextHolder.getUserId());
	}

	@GetMapping("/logout.htm")
	public void logout(HttpSession session, HttpServletResponse response) throws IOException {
		session.invalidate();
		print(response, "logout");
	}

	@GetMapping("/session/put.htm")
	public void put(@RequestParam String name, @RequestParam String value, HttpSession session,
			HttpServletResponse response) throws IOException {
		session.setAttribute(name, value);
		print(response, name + "=" + value);
	}

	@GetMapping("/session/get.htm")
	public void get(@RequestParam String name, HttpSession session, HttpServletResponse response)
			throws IOException {
		// An unknown name prints as 'name=null'.
		print(response, name + "=" + session.getAttribute(name));
	}

	@GetMapping("/fail.htm")
	public void fail(@RequestParam(required = false) String code) {
		// code may be null; whatever is passed becomes the exception's error code.
		throw new BaseRuntimeException(code, "page failed");
	}

	@GetMapping("/broken.htm")
	public void broken() {
		throw new IllegalStateException("no handler supports this exception");
	}

	@GetMapping("/fail.json")
	@ResponseBody
	public WebBaseResult failJson(@RequestParam(required = false) String code) {
		throw new BaseRuntimeException(code, "json failed");
	}

	private void print(HttpServletResponse response, String text) throws IOException {
		// Set before getWriter, because content type changes made after the writer is obtained no
		// longer affect its charset.
		response.setContentType("text/plain");
		response.getWriter().println(text);
	}
}
