// Stand-in for the EBPP platform's service that a charge is for: its provider is the payee.
package com.valritix.ebpp.model;

import com.valritix.ebpp.doc.transfer.client.PayeeType;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Service {
    @Id
    private Long id;
    private String bik;
    private String accountNumber;
    @ManyToOne
    private ServicesProvider servicesProvider;

    public String getBik() { return bik; }
    public String getAccountNumber() { return accountNumber; }
    public ServicesProvider getServicesProvider() { return servicesProvider; }

    public PayeeType getPayee() {
        return new PayeeType(servicesProvider.getInn(), servicesProvider.getKpp());
    }
}
