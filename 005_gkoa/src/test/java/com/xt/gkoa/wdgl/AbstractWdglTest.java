/*
 * Moves the document-library storage into target/wdgl-test before every test and gives subclasses
 * helpers to create folders, upload files and read JSON or model results. storage loads the
 * properties, then rewrites five static Constants path fields to folders under the test base. The
 * base is wiped only before the first test of the run. mkdir and upload each wait for a new second
 * through nextSecond, because disk names are second-precision timestamps and two creations within
 * one second would collide.
 */
package com.xt.gkoa.wdgl;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.xt.gkoa.AbstractWebTest;
import com.xt.gkoa.common.Constants;
import com.xt.gkoa.common.GlobalData;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.util.FileSystemUtils;

/**
 * 文档管理测试公共部分：程序的存储配置（application.properties）放到target/wdgl-test下，上传、建文件夹和取JSON结果
 */
public abstract class AbstractWdglTest extends AbstractWebTest {

	private static final File BASE = new File("target/wdgl-test");
	/**
	 * Static, so the base is deleted once per run and later tests keep the files earlier tests
	 * made.
	 */
	private static boolean cleaned;
	/** 上次建文件夹或上传所在的秒（磁盘名为yyyyMMddhhmmss，同一秒内会重名） */
	private static String lastStamp = "";

	@Before
	public void storage() throws Exception {
		if (!cleaned) {
			FileSystemUtils.deleteRecursively(BASE);
			cleaned = true;
		}
		// Properties are loaded before the loop reads each configured path out of Constants.
		GlobalData.initProperties();
		// Each field is read by reflection, its path is placed under the base, the folder is
		// created, and the field is set to the new path plus a slash. For example, a value d/
		// becomes target/wdgl-test/d/.
		for (String name : new String[] { "ROOT_DIR", "HIS_DIR", "TMPFILE_DIR", "ROOT_INDEXDIR", "TMEP_DOWNLOAD" }) {
			Field f = Constants.class.getField(name);
			File dir = new File(BASE, (String) f.get(null));
			dir.mkdirs();
			f.set(null, dir.getPath() + "/");
		}
	}

	/** 等到新的一秒，使新建的文件夹或文件不与前一个重名 */
	protected static synchronized void nextSecond() throws InterruptedException {
		// Static and synchronized, so one caller at a time compares and sets the shared lastStamp.
		// The pattern matches the disk-name format, and the loop polls every 50 ms until the
		// formatted second changes.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddhhmmss");
		while (sf.format(new Date()).equals(lastStamp)) {
			Thread.sleep(50);
		}
		// The stamp is taken after the wait, so the next call waits past this second.
		lastStamp = sf.format(new Date());
	}

	/** 在parentId下新建文件夹并改名，返回其attrs（id、dirid） */
	protected JsonNode mkdir(MockHttpSession s, String parentId, String name) throws Exception {
		nextSecond();
		// save creates a folder with a default name and returns id and dirid in attrs. rename then
		// sets the wanted name; its result is not checked.
		JsonNode dir = json(mvc.perform(post("/wdgl/save").param("parentId", parentId).session(s)).andReturn()).get("attrs");
		mvc.perform(post("/wdgl/rename").param("isDir", "dir").param("id", dir.get("id").asText()).param("name", name).session(s));
		return dir;
	}

	/** 上传文件到parentId，返回文件主键 */
	protected String upload(MockHttpSession s, String parentId, String filename, byte[] content) throws Exception {
		nextSecond();
		MockMultipartFile file = new MockMultipartFile("file", filename, null, content);
		// Returns attrs.id, the row key. Tests that need the disk name map it to fileid through
		// the service.
		return json(mvc.perform(fileUpload("/wdgl/uploadFile").file(file).param("parentId", parentId).session(s)).andReturn())
				.get("attrs").get("id").asText();
	}

	protected static JsonNode json(MvcResult r) throws Exception {
		// Parses the response body as JSON; a body that is not JSON makes readTree throw.
		return new ObjectMapper().readTree(r.getResponse().getContentAsString());
	}

	protected static Map<String, Object> model(MvcResult r) {
		return r.getModelAndView().getModel();
	}

	/** 列表中每个对象的属性值 */
	protected static List<Object> props(Object list, String prop) {
		List<Object> values = new ArrayList<Object>();
		// list must be Iterable or the cast fails. Each element's property is read with
		// BeanWrapperImpl, order is kept, and null values stay in the result.
		for (Object o : (Iterable<?>) list) {
			values.add(new BeanWrapperImpl(o).getPropertyValue(prop));
		}
		return values;
	}
}
