package com.ixvilor.mobile.android.epub.bussiness.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixvilor.mobile.android.ebook.ShopTestSupport;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestTest {

	private final List<Object> replies = new ArrayList<Object>();

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	private <T> AsyncHttpRequest<T> send(Class<T> type, String url, String... parameters) {
		AsyncHttpRequest<T> request = new AsyncHttpRequest<T>(type, null);
		for (int i = 0; i < parameters.length; i += 2)
			request.putParameter(parameters[i], parameters[i + 1]);
		request.listener = model -> replies.add(model);
		request.execute(url);
		ShopTestSupport.waitFor(() -> !replies.isEmpty());
		return request;
	}

	@Test
	public void sendsEncodedParametersAndParsesTheReply() {
		send(PublicationItemModel.class, "http://bookstore.example:8081/Publication/Search",
				"itemText", "ŞEHİR notları", "typeId", "1", "page", "1", "rowperpage", "10");

		PublicationItemModel model = (PublicationItemModel) replies.get(0);
		assertTrue(model.getSuccess());
		assertEquals(1, model.getResultData().size());
		PublicationItem item = model.getResultData().get(0);
		assertEquals(6, item.getId());
		assertEquals("Eski Şehir Notları", item.getName());
	}

	@Test
	public void unreachableServiceGivesNullAndKeepsTheReason() {
		AsyncHttpRequest<PublicationTypeModel> request = send(PublicationTypeModel.class,
				"http://127.0.0.1:1/Publication/GetTypes");

		assertEquals(null, replies.get(0));
		assertNotNull(request.errorMessage);
		assertTrue(request.errorMessage, request.errorMessage.contains("127.0.0.1"));
	}
}
