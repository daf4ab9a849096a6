// Stand-in for the EBPP platform's CP provider: only its EBPP id is needed.
package com.valritix.ebpp.model;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class CpProvider {
    @Id
    private String ebppId;
}
