/*
 * Makes a fresh four-character login code on each GET and stores it in the session under yzm for
 * the realm to compare. It then writes the code as an 80x30 PNG, with six random noise lines drawn
 * beneath the text.
 */
package com.xt.gkoa.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录验证码图片。验证码文本保存在会话属性yzm中，由MyCustomRealm校验
 */
public class CaptchaServlet extends HttpServlet {

	private static final long serialVersionUID = 2913837419076528106L;

	/**
	 * Thirty characters that omit I, O, Z and the digits 0 to 2; four picks give 30 to the fourth,
	 * or 810000, possible codes.
	 */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXY3456789";

	private final Random random = new SecureRandom();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		// Each request replaces the previous code, so only the most recently loaded image can
		// match.
		request.getSession().setAttribute("yzm", code.toString());

		BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		for (int i = 0; i < 6; i++) {
			// Noise-line colour channels stay below 200 and text channels below 120, on a white
			// background.
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(80), random.nextInt(30), random.nextInt(80), random.nextInt(30));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// Characters start at x 6 and step 18, so the fourth starts at 60 inside the 80-pixel
			// width, on baseline 23 of 30.
			g.drawString(String.valueOf(code.charAt(i)), 6 + i * 18, 23);
		}
		g.dispose();
		response.setContentType("image/png");
		// no-store keeps browsers from reusing an old image whose code no longer matches the
		// session.
		response.setHeader("Cache-Control", "no-store");
		ImageIO.write(image, "png", response.getOutputStream());
	}
}
