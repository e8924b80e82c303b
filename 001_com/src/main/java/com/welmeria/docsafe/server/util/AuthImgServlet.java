/*
 * Serves a captcha image: each request draws a 60x20 picture with 20 light noise lines and four
 * random dark characters, saves those characters as one string in the HTTP session under
 * DocSafeRemoteServiceImpl.AUTH_CODE, and streams the picture as JPEG. Every request replaces the
 * code stored by the one before, so only the latest image shown in a session matches.
 */
package com.welmeria.docsafe.server.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录验证码图片（dazzle/authImgServlet）：随机的4位验证码存入会话（DocSafeRemoteServiceImpl.AUTH_CODE），由login校验
 */
public class AuthImgServlet extends HttpServlet {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	/**
	 * One Random per servlet instance, shared by concurrent requests; java.util.Random allows such
	 * shared use.
	 */
	private Random random = new Random();

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 20);
		// 干扰线
		for (int i = 0; i < 20; i++) {
			// Each channel falls in 160..249, so the lines stay lighter than the text, whose
			// channels fall in 0..119.
			g.setColor(new Color(160 + random.nextInt(90), 160 + random.nextInt(90), 160 + random.nextInt(90)));
			g.drawLine(random.nextInt(60), random.nextInt(20), random.nextInt(60), random.nextInt(20));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			char c = CHARS.charAt(random.nextInt(CHARS.length()));
			code.append(c);
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// For i = 0..3 the x positions are 4, 18, 32 and 46, on baseline y = 16 inside the
			// 20-pixel height.
			g.drawString(String.valueOf(c), 4 + i * 14, 16);
		}
		g.dispose();
		// Saved before the image is written, so the session holds the code even if the client
		// drops the download.
		request.getSession().setAttribute(DocSafeRemoteServiceImpl.AUTH_CODE, code.toString());
		response.setContentType("image/jpeg");
		// These headers ask clients not to cache, so each reload fetches a fresh image and a fresh
		// code.
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		ImageIO.write(image, "jpeg", response.getOutputStream());
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST gives exactly the same result as GET.
		doGet(request, response);
	}
}
