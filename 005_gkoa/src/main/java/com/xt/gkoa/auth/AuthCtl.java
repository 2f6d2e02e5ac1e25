/*
 * Maps any HTTP method on /auth/roleAuth to the auth/roleAuth view without adding model data.
 */
package com.xt.gkoa.auth;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/auth")
public class AuthCtl {
	@RequestMapping("/roleAuth")
	public String main(Model model) {
		return "auth/roleAuth";
	}
}
