/*
 * Requests a transaction sequence from the backend by POSTing the literal string {} and mapping
 * the reply into a TransactionSequence.
 */
package com.selnenix.core.service.api.v2;

import com.selnenix.core.model.TransactionSequence;
import com.selnenix.core.util.GenericRestTemplate;

public class TransactionSequenceService extends GenericRestTemplate {

	public TransactionSequence getTransactionSequence() {
		StringBuilder uri = new StringBuilder();
		uri.append("https://prod-api.takeawayhub.example");
		uri.append("/api/v2/");
		uri.append("transactionsequences");

		return getRestTemplate().postForObject(uri.toString(), "{}", TransactionSequence.class);
	}

}
