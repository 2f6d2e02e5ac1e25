/*
 * Checks the profile flow for one user: a GIF is refused, and a small PNG is uploaded and returned
 * intact by /grxx/getimg. The profile created for that photo is then edited, and another user
 * views it and gets the same photo. The pid returned by the upload ties these steps together,
 * serving both as the profile id and as the image key.
 */
package com.xt.gkoa.grsw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.jayway.jsonpath.JsonPath;
import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.grsw.grxx.entity.GrxxEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 个人信息：照片上传和显示（无照片时显示默认图）、修改本人信息、他人查看、修改密码页
 */
public class ProfileTest extends AbstractWebTest {

	@Test
	public void aPhotoMakesTheProfileWhichIsEditedAndSeenByOthers() throws Exception {
		MockHttpSession s = signIn("ywkkz");
		// Only png and jpeg types pass, so a one-byte GIF is enough to reach the type check and
		// its message.
		mvc.perform(fileUpload("/grxx/upload").file(new MockMultipartFile("file", "a.gif", "image/gif", new byte[1])).session(s))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.attrs.msg").value("图片限于png,jpeg,jpg格式"));
		// A 3×2 image with one red pixel at (1,1) lets the round trip be checked pixel by pixel,
		// since PNG is lossless and keeps the exact colour.
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String pid = JsonPath.read(mvc.perform(fileUpload("/grxx/upload").file(new MockMultipartFile("file", "me.png",
				"image/png", png.toByteArray())).session(s)).andReturn().getResponse().getContentAsString(), "$.attrs.pid");
		byte[] shown = mvc.perform(get("/grxx/getimg").session(s).param("pid", pid)).andReturn().getResponse().getContentAsByteArray();
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(shown));
		// getRGB returns alpha in the top byte; masking with 0xffffff leaves 0xff0000 for red.
		assertEquals(0xff0000, back.getRGB(1, 1) & 0xffffff);
		// flag "2" opens the signed-in user's own profile in the edit view, and its id must be the
		// pid from the upload.
		GrxxEntity mine = (GrxxEntity) mvc.perform(get("/grxx/main").session(s).param("flag", "2")).andExpect(view()
				.name("grsw/grxx/edit")).andReturn().getModelAndView().getModel().get("grxxEntity");
		assertEquals(pid, mine.getId());
		// The userid comes from the loaded profile, so the save updates this user's record with a
		// new name and department.
		mvc.perform(post("/grxx/saveGrxx").session(s).param("id", pid).param("userid", mine.getUserid()).param("name", "业务科长")
				.param("department", "业务科")).andExpect(jsonPath("$.success").value(true));
		MockHttpSession other = signIn("ywky");
		// Another user passing the pid gets the read-only main view instead of the edit view.
		GrxxEntity seen = (GrxxEntity) mvc.perform(get("/grxx/main").session(other).param("pid", pid))
				.andExpect(view().name("grsw/grxx/main")).andReturn().getModelAndView().getModel().get("grxxEntity");
		assertEquals("业务科", seen.getDepartment());
		byte[] again = mvc.perform(get("/grxx/getimg").session(other).param("pid", pid)).andReturn().getResponse()
				.getContentAsByteArray();
		assertArrayEquals(shown, again);
		// Without a pid the endpoint still returns a decodable image.
		assertNotNull(ImageIO.read(new ByteArrayInputStream(mvc.perform(get("/grxx/getimg").session(other)).andReturn()
				.getResponse().getContentAsByteArray())));
		mvc.perform(get("/grxx/editPwd").session(s)).andExpect(view().name("sys/changePwd"));
	}
}
