package com.sybeza;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;
import org.w3c.dom.Document;

/**
 * Base of the web tests: the application as web.xml joins it (root context from the
 * ContextLoaderListener, the "sybeza" DispatcherServlet with its contextConfigLocation) over
 * src/main/webapp, on the MariaDB database that scripts/db.sh makes. Each test has its own session,
 * followed when the application renews it, as a browser follows its cookie. JSPs are not rendered:
 * a view shows as the response's forwarded URL, its model as request attributes.
 */
public abstract class WebTestSupport {

	protected static MockServletContext servletContext;
	protected static DispatcherServlet dispatcher;
	protected static WebApplicationContext rootContext;
	protected static JdbcTemplate jdbc;

	protected MockHttpSession session = new MockHttpSession(servletContext);
	/** The last request sent, for its model attributes. */
	protected MockHttpServletRequest request;

	@BeforeClass
	public static synchronized void startApplication() throws Exception {
		if (dispatcher != null)
			return;
		Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"));
		XPath xpath = XPathFactory.newInstance().newXPath();
		servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		servletContext.addInitParameter("contextConfigLocation",
				xpath.evaluate("//*[local-name()='context-param'][*[local-name()='param-name']='contextConfigLocation']/*[local-name()='param-value']", webXml).trim());
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
		rootContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		MockServletConfig config = new MockServletConfig(servletContext, "sybeza");
		config.addInitParameter("contextConfigLocation",
				xpath.evaluate("//*[local-name()='servlet'][*[local-name()='servlet-name']='sybeza']//*[local-name()='param-value']", webXml).trim());
		DispatcherServlet servlet = new DispatcherServlet();
		servlet.init(config);
		jdbc = new JdbcTemplate((DataSource) rootContext.getBean("dataSource"));
		dispatcher = servlet;
	}

	/** GET url (e.g. "login.html") with name/value pairs as parameters. */
	protected MockHttpServletResponse get(String url, String... params) throws Exception {
		return send("GET", url, params);
	}

	/** POST url with name/value pairs as form fields. */
	protected MockHttpServletResponse post(String url, String... params) throws Exception {
		return send("POST", url, params);
	}

	private MockHttpServletResponse send(String method, String url, String... params) throws Exception {
		request = new MockHttpServletRequest(servletContext, method, "/" + url);
		request.setServletPath("/" + url);
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		dispatcher.service(request, response);
		if (request.getSession(false) != null)
			session = (MockHttpSession) request.getSession(false);
		return response;
	}

	/**
	 * The fields the view's form shows for the command the last request put into the model (its path="..."s,
	 * leaving out blocks shown only for another command class); each must be a property of that command.
	 */
	protected List<String> formPaths(String view) throws Exception {
		Object command = request.getAttribute("command");
		String page = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/jsp/" + view + ".jsp")), "UTF-8").replaceAll(
				"(?s)<c:if test=\"\\$\\{command\\['class'\\]\\.simpleName == '(?!" + command.getClass().getSimpleName() + "')\\w+'\\}\">.*?</c:if>", "");
		List<String> paths = new ArrayList<String>();
		for (Matcher path = Pattern.compile("path=\"(\\w+)\"").matcher(page); path.find(); paths.add(path.group(1)))
			assertTrue(view + " shows " + path.group(1), new BeanWrapperImpl(command).isReadableProperty(path.group(1)));
		return paths;
	}

	/** A bean of the root context, e.g. bean("doctorManager"). */
	protected static Object bean(String name) {
		return rootContext.getBean(name);
	}

	/** A string unique to this run, for ids and names of the rows a test makes. */
	protected static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}
}
