// Stand-in for the EBPP platform's BS provider (a participant) with its services providers.
package com.valritix.ebpp.model;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

@Entity
public class BsProvider {
    @Id
    private String ebppId;
    private String inn;
    private String kpp;
    // Eager: the validator reads the set outside any transaction.
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "bsProviderId")
    private Set<ServicesProvider> servicesProviders = new HashSet<ServicesProvider>();

    public String getInn() { return inn; }
    public String getKpp() { return kpp; }
    public Set<ServicesProvider> getServicesProviders() { return servicesProviders; }
}
