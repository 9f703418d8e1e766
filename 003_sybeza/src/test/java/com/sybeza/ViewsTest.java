package com.sybeza;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.mvc.ParameterizableViewController;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ViewsTest extends WebTestSupport {

	private static void assertJsp(String where, String url) {
		assertTrue(where + " renders " + url + ", which is missing", new File("src/main/webapp" + url).isFile());
	}

	/**
	 * Each form view the wiring names, and each page a visitor who is not logged in gets, has its JSP.
	 * (The two signup steps after the first need the signup's session and are left out.)
	 */
	@Test
	public void everyRenderedViewHasItsJsp() throws Exception {
		WebApplicationContext web = dispatcher.getWebApplicationContext();
		for (SimpleFormController controller : web.getBeansOfType(SimpleFormController.class).values())
			if (controller.getFormView() != null)
				assertJsp(controller.getClass().getSimpleName(), "/WEB-INF/jsp/" + controller.getFormView() + ".jsp");
		for (ParameterizableViewController controller : web.getBeansOfType(ParameterizableViewController.class).values())
			if (!controller.getViewName().startsWith("redirect:"))
				assertJsp(controller.getViewName(), "/WEB-INF/jsp/" + controller.getViewName() + ".jsp");
		for (String name : web.getBeanDefinitionNames())
			for (String url : (name + "," + String.join(",", web.getAliases(name))).split(","))
				if (url.endsWith(".html") && !url.equals("/confirmsignup.html") && !url.equals("/doctorpayment.html")) {
					String view = get(url.substring(1)).getForwardedUrl();
					if (view != null)
						assertJsp(url, view);
				}
	}
}
