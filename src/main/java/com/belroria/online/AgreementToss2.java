/*
 * Reuses AgreementToss1 with the second layout, title and privacy text ids.
 */
package com.belroria.online;

import com.belroria.mywallpaper.R;

/** The full text of the privacy policy. */
public class AgreementToss2 extends AgreementToss1 {
	public AgreementToss2() {
		super(R.layout.agreement_toss2, R.string.bar_agreement2, R.string.agreementtoss2);
	}
}
