/*
 * Chooses and runs the handler for an acknowledgment request. After injection, post fills a fixed,
 * ordered list of three handler beans. runHandlers then joins or starts a transaction through the
 * transaction aspect and hands the request to the first handler whose accept returns true. The
 * handlers declare MANDATORY propagation, so they depend on the transaction opened here.
 */
package com.valritix.unifo.quittance.server;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.valritix.gisgmp._2000.acknowledgmentservice.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Базовая фабрика обработчиков квитанций. Содержит в себе обработчики всех возможных сообщений,
 * которые могут быть получены модулем.
 * Класс ищет первый подходящий обработчик, отдает ему управление, дальше только разбирается.
 */
@Component
public class BasicQuittanceFactory {

	/**
	 * Order matters because earlier handlers win. AdbQuittanceHandler accepts everything
	 * NoPaymentHandler rejects, so it must stay after it.
	 */
	private final List<AbstractQuittanceHandler> handlers = new ArrayList<AbstractQuittanceHandler>();
	private static final Logger LOGGER = LoggerFactory.getLogger(BasicQuittanceFactory.class);

    @Autowired
    private ApplicationContext ctx;

    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    /**
     * Runs after ctx is injected. With these three beans, any request the first handler rejects is
     * accepted by either NoPaymentHandler or AdbQuittanceHandler, as long as accept returns
     * normally.
     */
    @PostConstruct
    public final void post(){
        handlers.add(ctx.getBean(ServiceProvidedHandler.class)); //add ServiceProvidedHandler
        handlers.add(ctx.getBean(NoPaymentHandler.class));       //add NoPaymentHandler
        handlers.add(ctx.getBean(AdbQuittanceHandler.class));    //add AdbQuittanceHandler
    }

	
	//обработчики запускаются внутри транзакционного аспекта
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	final void runHandlers(Request parameters, Response out) {
		// REQUIRED joins the caller's transaction or starts a new one. rollbackFor Exception rolls
		// back on any exception thrown by the chosen handler.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] {this, parameters, out};
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
				new BasicQuittanceFactory$AjcClosure1(args), ajc$tjp_0);
	}

	/**
	 * Stops after the first accepting handler, so at most one handler writes to out. For example,
	 * a request with payments [PaymentNotLoaded] that the first handler rejects goes to
	 * NoPaymentHandler and never reaches AdbQuittanceHandler.
	 */
	static final void runHandlers_aroundBody0(BasicQuittanceFactory self, Request parameters, Response out) {
		for (AbstractQuittanceHandler handler : self.handlers) {
			if (!handler.accept(parameters))
				continue;
			
			LOGGER.debug("Applying handler {}", handler.getClass().getSimpleName());
			handler.handle(parameters, out);
			
			break;
		}
	}

	/**
	 * Builds the static join point for runHandlers that the aspect receives on each call.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("BasicQuittanceFactory.java", BasicQuittanceFactory.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("10", "runHandlers", "com.valritix.unifo.quittance.server.BasicQuittanceFactory",
				"org.valritix.gisgmp._2000.acknowledgmentservice.Request:org.valritix.gisgmp._2000.acknowledgmentservice.Response",
				"parameters:out", "", "void"), 43);
	}

	
}
