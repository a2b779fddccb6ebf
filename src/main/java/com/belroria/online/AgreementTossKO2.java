/*
 * Reuses AgreementToss1 with the second layout and title and the agreementtoss4 text.
 */
package com.belroria.online;

import com.belroria.mywallpaper.R;

/** The full text of the Korean privacy policy. */
public class AgreementTossKO2 extends AgreementToss1 {
	public AgreementTossKO2() {
		super(R.layout.agreement_toss2, R.string.bar_agreement2, R.string.agreementtoss4);
	}
}
