/*
 * Builds a Spring RestTemplate with a 30-second read timeout, a form converter and a Gson JSON
 * converter, then performs GET or POST requests with it. Each request method first calls
 * getRestTemplate, which creates a new template, stores it in the shared restTemplate field and
 * returns it. The field therefore always holds the template from the latest call. Only the
 * three-argument getForObject lets the caller choose the Gson date format; the other calls pass
 * null and get the yyyyMMdd default.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class RestService implements IRestService {

	/**
	 * Replaced on every getRestTemplate call; no method reuses an earlier instance.
	 */
	RestTemplate restTemplate;

	public RestTemplate getRestTemplate(String dateFormat) {
		restTemplate = new RestTemplate();

		if (dateFormat == null) {
			dateFormat = "yyyyMMdd";
		}

		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
		requestFactory.setReadTimeout(30000);// milliseconds
		restTemplate.setRequestFactory(requestFactory);

		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();

		Gson gson = new GsonBuilder().setDateFormat(dateFormat)
				.create();
		GsonHttpMessageConverter messageConverter = new GsonHttpMessageConverter();
		messageConverter.setGson(gson);

		// Converters are tried in list order, so form data is matched before the Gson converter
		// handles JSON.
		messageConverters.add(new FormHttpMessageConverter());
		messageConverters.add(messageConverter);

		restTemplate.setMessageConverters(messageConverters);

		return restTemplate;
	}

	@Override
	public Object getForObject(URI url, Class responseType)
			throws RestClientException {
		restTemplate = getRestTemplate(null);
		return restTemplate.getForObject(url, responseType);
	}

	@Override
	public Object getForObject(URI url, Class responseType, String dateFormat)
			throws RestClientException {
		restTemplate = getRestTemplate(dateFormat);
		return restTemplate.getForObject(url, responseType);
	}

	@Override
	public Object postForObjectWithParam(URI uri, Object params,
			Class responseType) throws RestClientException {
		restTemplate = getRestTemplate(null);
		return restTemplate.postForObject(uri, params, responseType);
	}

	@Override
	public Object postForObjectWithParam(String url, Object params,
			Class responseType, Map<String, ?> uriVariables)
			throws RestClientException {
		restTemplate = getRestTemplate(null);
		return restTemplate.postForObject(url, params, responseType,
				uriVariables);
	}

}
