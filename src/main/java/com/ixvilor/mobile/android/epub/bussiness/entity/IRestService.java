/*
 * Declares GET and POST calls that read a reply into a given class. The GET has an optional date
 * format, and the String-URL POST takes URI template variables. Each of the four may throw
 * Spring's RestClientException.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

import java.net.URI;
import java.util.Map;

import org.springframework.web.client.RestClientException;

/**
 * The REST calls RestService makes on the shop's web service.
 */
public interface IRestService {
	Object getForObject(URI url, Class responseType) throws RestClientException;

	Object getForObject(URI url, Class responseType, String dateFormat) throws RestClientException;

	Object postForObjectWithParam(URI uri, Object params, Class responseType) throws RestClientException;

	Object postForObjectWithParam(String url, Object params, Class responseType, Map<String, ?> uriVariables)
			throws RestClientException;
}
