/*
 * Reads and writes reviews on the backend: a count per branch, a paged list, creation by POST and
 * update by PUT. Every method builds its URL under /api/v2/reviews and calls the inherited
 * RestTemplate. Both GETs pass the built URI straight to getForObject without
 * CommonUtil.getDecodeUrl.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.Review;
import com.selnenix.core.request.api.v1.UpdateReviewRequest;
import com.selnenix.core.util.GenericRestTemplate;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ReviewService extends GenericRestTemplate {

	public Integer countReviews(Integer branchId) {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("reviews");
		uri.append("/");
		uri.append("count");
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		if (branchId != null) {
			requestParams.add("branchID", String.valueOf(branchId));
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();

		// The count comes back as a bare Integer body. Without a branch, no query string is sent.
		return getRestTemplate().getForObject(uriComponents.toUri(), Integer.class);
	}

	public Collection<Review> findReviews(Integer offset, Integer limit, Integer companyId, Integer branchId) throws Exception {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("reviews");
		MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
		// offset and limit are added without null checks, so a null becomes the literal text
		// "null", e.g. offset=null&limit=20.
		requestParams.add("offset", String.valueOf(offset));
		requestParams.add("limit", String.valueOf(limit));
		if (companyId != null) {
			requestParams.add("companyID", String.valueOf(companyId));
		}
		if (branchId != null) {
			requestParams.add("branchID", String.valueOf(branchId));
		}

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uri.toString()).queryParams(requestParams).build();

		return Arrays.asList(getRestTemplate().getForObject(uriComponents.toUri(), Review[].class));
	}

	public Review insert(Review review) {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("reviews");

		// The review goes in the body unwrapped, and the reply is mapped into a Review.
		return getRestTemplate().postForObject(uri.toString(), review, Review.class);
	}

	public void update(Review review) {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("reviews");

		// Updates, unlike inserts, wrap the review in an UpdateReviewRequest. RestTemplate.put
		// returns nothing, so Review.class lands in its URI-variables varargs and no reply is
		// read.
		UpdateReviewRequest updateReviewReq = new UpdateReviewRequest();
		updateReviewReq.setReview(review);
		getRestTemplate().put(uri.toString(), updateReviewReq, Review.class);
	}

}
