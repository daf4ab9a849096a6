/*
 * Closure that lets the transaction aspect's around advice run the body of
 * NoPaymentHandler.handle.
 */
package com.valritix.unifo.quittance.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;

public class NoPaymentHandler$AjcClosure1 extends AroundClosure {
	public NoPaymentHandler$AjcClosure1(Object[] args) {
		super(args);
	}

	/**
	 * Takes the handler from args[0], and the request and response from slots 1 and 2 of the
	 * captured array {this, parameters, res}.
	 */
	public Object run(Object[] args) {
		Object[] state = this.state;

		NoPaymentHandler.handle_aroundBody0((NoPaymentHandler) args[0], (Request) state[1], (Response) state[2]);
		return null;
	}
}
