/*
 * Builds a GIS GMP acknowledgment quittance from a PaymentsToCharge record in two steps. The
 * injected conversion service first turns the record into an ebpp QuittanceType, and then its
 * fields are copied into a DoAcknowledgmentResponseType quittance. Creation date, balance, bill
 * status and supplier bill ID are always copied. The payment identification and the optional
 * payee, payer and account fields depend on whether the payment was loaded.
 */
package com.valritix.unifo.quittance.server;

import com.valritix.ebpp.doc.transfer.client.ParamValueType;
import com.valritix.ebpp.doc.transfer.client.PayerIdentificationType;
import com.valritix.ebpp.doc.transfer.client.QuittanceType;
import com.valritix.ebpp.doc.transfer.client.SettlementDocIdentificationType;
import com.valritix.ebpp.doc.transfer.client.SimpleParameterType;
import com.valritix.ebpp.model.PaymentsToCharge;
import com.valritix.gisgmp.GisGmpConstants;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Component;

import ru.mirono.gisgmp.xsd._116.doacknowledgment.DoAcknowledgmentResponseType;
import ru.mirono.gisgmp.xsd._116.organization.BankType;
import ru.mirono.gisgmp.xsd._116.paymentinfo.PaymentIdentificationDataType;

@Component
public class QuittanceConverter {
    
    /**
     * This must be the ebppConversionService bean, which must convert PaymentsToCharge to
     * QuittanceType. Its result is used without a null check.
     */
    @Autowired
    @Qualifier(value = "ebppConversionService")
    protected ConversionService conversionService;
    
    DoAcknowledgmentResponseType.Quittances.Quittance toQuittanceType ( PaymentsToCharge quittance ) {
        
        QuittanceType ebppQuittanceType = conversionService.convert(quittance, QuittanceType.class);
        
        DoAcknowledgmentResponseType.Quittances.Quittance quittanceType = new DoAcknowledgmentResponseType.Quittances.Quittance();
        quittanceType.setCreationDate( ebppQuittanceType.getCreationDate() );
        quittanceType.setBalance( ebppQuittanceType.getBalance().getValue() );
        quittanceType.setBillStatus( ebppQuittanceType.getBillStatus() );
        quittanceType.setSupplierBillID( ebppQuittanceType.getSupplierBillID() );
            
        PaymentIdentificationDataType paymentIdentificationData = new PaymentIdentificationDataType();
        SettlementDocIdentificationType paymentIdentification = ebppQuittanceType.getPaymentIdentification();
        // The settlement document number becomes the system identifier in every branch, the
        // forced-reconcile one included.
        paymentIdentificationData.setSystemIdentifier(paymentIdentification.getSettlementDocNum());
        
        // A forced reconcile with no payment gets the fixed UFK marker PaymentNotLoaded. It skips
        // the drawer lookup and all the optional fields below, so only the four base fields and
        // this identifier are set.
        if ( (quittance.getPayment() == null) && ( quittance.getStatus() == GisGmpConstants.ReconcileStatus.FORCED_RECONCILE.value() )) {
            paymentIdentificationData.setUFK("PaymentNotLoaded");
        }
        else {
            String bik = paymentIdentification.getDrawer().getBIK();
            // The drawer BIK picks exactly one of Other, Bank or UFK; a null BIK is recorded as
            // Other = CASH.
            if ( bik == null )
            {
                paymentIdentificationData.setOther( "CASH" );
            }
            // a 9-character code is a bank BIK, anything else is treated as a UFK code
            else if ( bik.length() == 9 ) {
                BankType bank = new BankType();
                bank.setBIK(bik);
                paymentIdentificationData.setBank(bank);
            } else {
                // For example, an 8-character code lands here unchanged as the UFK value.
                paymentIdentificationData.setUFK(bik);
            }
        
            // Each optional field below is copied only when the ebpp value is non-null.
            String kbk = ebppQuittanceType.getKBK();
            if ( kbk != null )
                quittanceType.setKBK ( kbk );
        
            String inn = ebppQuittanceType.getPayeeINN();
            if ( inn != null )
                quittanceType.setPayeeINN (inn);
        
            String kpp = ebppQuittanceType.getPayeeKPP();
            if ( kpp != null )
                quittanceType.setPayeeKPP ( kpp );
        
            String okato = ebppQuittanceType.getOKATO();
            // The ebpp OKATO value is written into the OKTMO field.
            if ( okato != null )
                quittanceType.setOKTMO ( okato );
        
            PayerIdentificationType payerId = ebppQuittanceType.getPayerIdentification();
            // Only the first parameter is read. It must be a SimpleParameterType whose first value
            // is a ParamValueType, otherwise the casts throw.
            if ( payerId != null )
                quittanceType.setPayerIdentifier( ((ParamValueType)((SimpleParameterType)payerId.getSimpleParameterOrComplexParameter().get(0)).getValue().get(0)).getData() );
        
            // This reuses bik for the quittance's own BIK, which is separate from the drawer BIK
            // used above.
            bik = ebppQuittanceType.getBIK();
            if ( bik != null )
                quittanceType.setBIK( bik );
            
            String accountNumber = ebppQuittanceType.getAccountNumber();
            if ( accountNumber != null )
                quittanceType.setAccountNumber( accountNumber );
        }
        
        quittanceType.setPaymentIdentificationData( paymentIdentificationData );
    
        return quittanceType;
    }
            
}
