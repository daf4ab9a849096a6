// Stand-in for the EBPP platform's converter behind the ebppConversionService bean.
package com.valritix.ebpp.doc.transfer.client;

import com.valritix.ebpp.model.Charge;
import com.valritix.ebpp.model.Payment;
import com.valritix.ebpp.model.PaymentsToCharge;
import com.valritix.ebpp.model.Service;

import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.springframework.core.convert.converter.Converter;

/** Reads a stored quittance, its charge, the charge's service and the quittance's payment. */
public class QuittanceTypeConverter implements Converter<PaymentsToCharge, QuittanceType> {

    private final DatatypeFactory datatypeFactory;

    public QuittanceTypeConverter() throws DatatypeConfigurationException {
        datatypeFactory = DatatypeFactory.newInstance();
    }

    @Override
    public QuittanceType convert(PaymentsToCharge quittance) {
        Charge charge = quittance.getCharge();
        Service service = charge.getService();
        Payment payment = quittance.getPayment();
        QuittanceType result = new QuittanceType();
        GregorianCalendar created = new GregorianCalendar();
        created.setTime(quittance.getCreationDate());
        result.creationDate = datatypeFactory.newXMLGregorianCalendar(created);
        result.balance = new QuittanceType.Balance(quittance.getBalance());
        result.billStatus = String.valueOf(quittance.getStatus());
        result.supplierBillID = charge.getBillNum();
        // Present also without a payment, with no document number and no drawer BIK then.
        result.paymentIdentification = payment == null ? new SettlementDocIdentificationType(null, null)
                : new SettlementDocIdentificationType(payment.getPaymentId(), payment.getBik());
        result.kbk = charge.getKbk();
        result.okato = charge.getOkato();
        result.payeeINN = service.getPayee().getINN();
        result.payeeKPP = service.getPayee().getKPP();
        if (charge.getPayerIdentifier() != null) {
            SimpleParameterType parameter = new SimpleParameterType();
            parameter.getValue().add(new ParamValueType(charge.getPayerIdentifier()));
            result.payerIdentification = new PayerIdentificationType();
            result.payerIdentification.getSimpleParameterOrComplexParameter().add(parameter);
        }
        result.bik = service.getBik();
        result.accountNumber = service.getAccountNumber();
        return result;
    }
}
