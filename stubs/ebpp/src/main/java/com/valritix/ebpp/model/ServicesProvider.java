// Stand-in for the EBPP platform's services provider (an organization that charges for services).
package com.valritix.ebpp.model;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class ServicesProvider {
    @Id
    private Long id;
    private String inn;
    private String kpp;

    public String getInn() { return inn; }
    public String getKpp() { return kpp; }
}
