/*
 * Validates an acknowledgment request before it is processed, failing with a CustomException that
 * carries an error code and message. It first checks the sender's participant status and role
 * authorization. Requests naming the "ChargeNotLoaded" bill stop after a DOSPMT check. Requests
 * with a "PaymentNotLoaded" payment ID stop after the FRCDQT check. Other requests go on to checks
 * on the bill, on ownership of the charge, on whether the payments exist, and on whether they were
 * already quitted against that bill. The outer catch blocks turn every other exception into a
 * CustomException.
 */
package com.valritix.unifo.quittance.server.validator;

import com.valritix.ebpp.EBPPException;
import com.valritix.ebpp.ErrorsCodes;
import com.valritix.ebpp.StringUtils;
import com.valritix.ebpp.doc.transfer.client.PayeeType;
import com.valritix.ebpp.model.BsProvider;
import com.valritix.ebpp.model.Charge;
import com.valritix.ebpp.model.ServicesProvider;
import com.valritix.ebpp.service.BsProviderService;
import com.valritix.ebpp.service.ChargeService;
import com.valritix.ebpp.service.CpProviderService;
import com.valritix.ebpp.service.PaymentService;
import com.valritix.ebpp.service.PaymentToChargeService;
import com.valritix.gisgmp.GisGmpConstants;
import com.valritix.unifo.quittance.server.CustomException;
import com.valritix.unifo.quittance.server.QuittanceWebServiceImplementation;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.valritix.gisgmp._2000.acknowledgmentservice.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Component;

import ru.mirono.gisgmp.rbac.RBACAuthorization;

@Component("requestValidator")
public class RequestValidator {

	/**
	 * The logger is named after QuittanceWebServiceImplementation, so entries from this validator
	 * appear under that category.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(QuittanceWebServiceImplementation.class);

	@Autowired
	private BsProviderService bsProviderService;

	@Autowired
	private CpProviderService cpProviderService;

	@Autowired
	private ChargeService chargeService;

	@Autowired
	private PaymentService paymentService;

	@Autowired
	private PaymentToChargeService paymentToChargeService;

	@Autowired
	private RBACAuthorization rbacAuthorizationService;

	public void validate(final Request parameters) throws CustomException {
		final String senderId = parameters.getSenderId();

		try {
			// Блок проверки доступности участника по роли и операции
			final String roleId = parameters.getRoleId();
			// A null status means the sender is not registered for the role (UNIFO21). A status
			// other than ACTIVE gives UNIFO23.
			Integer participantStatus = rbacAuthorizationService.participantStatus(senderId, roleId);
			if (participantStatus == null) {
				throw new EBPPException(ErrorsCodes.UNIFO21, EBPPException.SEVERITY.FATAL);
			}
			if (participantStatus.intValue() != GisGmpConstants.ParticipantStatus.ACTIVE.code()) {
				throw new EBPPException(ErrorsCodes.UNIFO23, EBPPException.SEVERITY.FATAL);
			}

			// Stays null when the request has no payments element; the later checks handle that
			// null case.
			final List<String> paymentsIds = parameters.getRequest().getPayments() == null ? null
					: parameters.getRequest().getPayments().getPaymentSystemIdentifier();

			// The ChargeNotLoaded marker needs only DOSPMT permission, and no bill or payment
			// checks follow for it.
			if ("ChargeNotLoaded".equals(parameters.getRequest().getSupplierBillID())) {
				if (!rbacAuthorizationService.authorize(senderId, GisGmpConstants.AvailableOperations.DOSPMT.code(), roleId)) {
					throw new EBPPException(ErrorsCodes.UNIFO30, EBPPException.SEVERITY.FATAL);
				}
			} else {
				if (!rbacAuthorizationService.authorize(senderId, GisGmpConstants.AvailableOperations.FRCDQT.code(), roleId)) {
					throw new EBPPException(ErrorsCodes.UNIFO30, EBPPException.SEVERITY.FATAL);
				}
				// CollectionUtils.exists returns false for a null list, so a request without
				// payments counts as having no PaymentNotLoaded marker.
				final boolean paymentNotLoadedFlag =
						CollectionUtils.exists(paymentsIds, new Predicate() {
					@Override
					public boolean evaluate(final Object o) {
						return !ObjectUtils.equals(o, null) && "PaymentNotLoaded".equals(o);
					}
				});
				// Without the marker, a list that the project's isLessThan check fails against 32
				// is rejected with UNIFO30 before any lookup.
				if (!paymentNotLoadedFlag && StringUtils.isLessThan(paymentsIds, 32)) {
					throw new CustomException(ErrorsCodes.UNIFO30.value(), EBPPException.getMsg(ErrorsCodes.UNIFO30));

				}
				// When a PaymentNotLoaded ID is present, validation ends here with success.
				if (!paymentNotLoadedFlag) {
					final String billId = parameters.getRequest().getSupplierBillID();



					// An EmptyResultDataAccessException from the lookups in this block is reported
					// as UNIFO2 for the bill ID, not by the outer handler.
					try {
						// Проверка на существование
						// (UNIFO-2)
						if (StringUtils.isBlank(billId)) {
							throw new CustomException(ErrorsCodes.UNIFO2.value(), MessageFormat.format(EBPPException.getMsg(ErrorsCodes.UNIFO2),
									billId));
						}
						final BsProvider bsp = this.bsProviderService.findByEbppId(senderId);
						final Set<ServicesProvider> spList = bsp.getServicesProviders();
						final Charge charge = this.chargeService.findChargeByBillNum(billId);
						// Проверяем принадлежность участника
						// (UNIFO-30)
						if (rbacAuthorizationService.operationAccessMode(senderId,
								GisGmpConstants.AvailableOperations.IMPCHRG, roleId).equals(GisGmpConstants.AccessMode.OWN.code())){
							// In OWN mode, the payee's INN and KPP must match one of the sender's
							// service providers or the sender itself. If the sender has no service
							// providers, the charge's own provider must match the sender's INN and
							// KPP.
							if (!bsp.getServicesProviders().isEmpty()) {
								final PayeeType payee = charge.getService().getPayee();
								if (!CollectionUtils.exists(spList, new Predicate() {
									@Override
									public boolean evaluate(final Object sp) {
										return ((ServicesProvider) sp).getInn().equals(payee.getINN())
												&& ((ServicesProvider) sp).getKpp().equals(payee.getKPP());
									}

								})
										&& !(bsp.getInn().equals(payee.getINN()) && bsp.getKpp().equals(payee.getKPP()))) {
									throw new CustomException(ErrorsCodes.UNIFO30.value(), EBPPException.getMsg(ErrorsCodes.UNIFO30));
								}
							} else {
								final ServicesProvider servicesProvider = charge.getService().getServicesProvider();
								// The commons-lang equals is null-safe, so two null INNs count as
								// equal here.
								if (!org.apache.commons.lang.StringUtils.equals(servicesProvider.getInn(), bsp.getInn())
										|| !org.apache.commons.lang.StringUtils.equals(servicesProvider.getKpp(), bsp.getKpp())
										) {
									throw new CustomException(ErrorsCodes.UNIFO30.value(), EBPPException.getMsg(ErrorsCodes.UNIFO30));
								}
							}


						}


						// Covers a null list as well as one that removeAllBlank leaves empty. Both
						// give UNIFO4 with an empty ID list, and notAvailableIds is never called
						// for them.
						boolean noElements = true;
						if (paymentsIds != null) {
							noElements = StringUtils.removeAllBlank(paymentsIds).isEmpty();
						}

						final Set<String> notFoundIds = noElements ? new HashSet<String>() : this.paymentService.notAvailableIds(paymentsIds);
						if (noElements || !notFoundIds.isEmpty()) {
							throw new CustomException(ErrorsCodes.UNIFO4.value(), MessageFormat.format(EBPPException.getMsg(ErrorsCodes.UNIFO4),
									org.springframework.util.StringUtils.collectionToCommaDelimitedString(notFoundIds)));
						}


						// Проверяем, не сквитированы ли платежи с начислением ранее
						// (UNIFO-3)
						final List<String> alreadyQuittedPaymentIds = this.paymentToChargeService.findAlreadyQuittedPaymentsId(billId, paymentsIds);

						// Lists the offending IDs comma-separated, e.g. "p1,p2", in the UNIFO3
						// message.
						if (!alreadyQuittedPaymentIds.isEmpty()) {
							throw new CustomException(ErrorsCodes.UNIFO3.value(), MessageFormat.format(EBPPException.getMsg(ErrorsCodes.UNIFO3),
									org.springframework.util.StringUtils.collectionToCommaDelimitedString(alreadyQuittedPaymentIds)));
						}
					} catch (final EmptyResultDataAccessException e) {
						// (UNIFO-2)
						throw new CustomException(ErrorsCodes.UNIFO2.value(), MessageFormat.format(EBPPException.getMsg(ErrorsCodes.UNIFO2), billId));
					}
				}
			}
		} catch (final EmptyResultDataAccessException e) {
			// Отправитель известен как другой участник - UNIFO-30,
			// не найден вовсе - UNIFO-21
			try {
				// If the sender is found as a cp provider, it exists under another role, which
				// gives UNIFO30. The CustomException thrown from this catch block is not caught by
				// the sibling handlers below.
				cpProviderService.findByEbppId(senderId);
				throw new CustomException(ErrorsCodes.UNIFO30.value(), EBPPException.getMsg(ErrorsCodes.UNIFO30));
			} catch (final EmptyResultDataAccessException emptyRe) {
				// Logs the original lookup exception, not the one from the cp provider lookup.
				LOG.error(ExceptionUtils.getFullStackTrace(e));
				throw new CustomException(ErrorsCodes.UNIFO21.value(), EBPPException.getMsg(ErrorsCodes.UNIFO21));
			}
		} catch (final CustomException e) {
			// Handled before the generic Exception handler so that specific codes are not replaced
			// by EBPP6000.
			LOG.error(ExceptionUtils.getFullStackTrace(e));
			throw e;
		} catch (final EBPPException e) {
			// Carries the fault code from the checks above, such as UNIFO21, UNIFO23 or UNIFO30,
			// without logging.
			throw new CustomException(e.getFaultInfo().getCode(), e.getFaultInfo().getErrorMessage());
		} catch (final Exception e) {
			LOG.error(ExceptionUtils.getFullStackTrace(e));
			// Any other failure becomes the generic EBPP6000 error after its stack trace is
			// logged.
			throw new CustomException(ErrorsCodes.EBPP6000.value(), EBPPException.getMsg(ErrorsCodes.EBPP6000));
		}
	}


}
