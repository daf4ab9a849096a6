-- Stand-in data for the EBPP platform and the RBAC service, loaded when Hibernate creates the schema (one statement a line).
insert into ErrorEntity (id, code, message) values ('5191ebfe-1151-4f0f-8d4c-6d7cfce5c737', 'EBPP4004', 'Charge or payment not found'), ('6b9ddae5-3de9-40e6-9a83-e758f0d2e37f', 'EBPP4009', 'The charge is already force-reconciled'), ('cc83953e-b99b-4967-b33c-ed8529d34e65', 'EBPP6001', 'Quittance processing error');
-- ADB001 may do all three operations on any charge; ADB002 may not do DOSPMT and imports charges in OWN mode; ADB003 is not active.
insert into Participant (id, senderId, roleId, status) values (1, 'ADB001', 'ADB', 1), (2, 'ADB002', 'ADB', 1), (3, 'ADB003', 'ADB', 2);
insert into Permission (id, senderId, roleId, operation, accessMode) values (1, 'ADB001', 'ADB', 'DOSPMT', 'ALL'), (2, 'ADB001', 'ADB', 'FRCDQT', 'ALL'), (3, 'ADB001', 'ADB', 'IMPCHRG', 'ALL'), (4, 'ADB002', 'ADB', 'FRCDQT', 'ALL'), (5, 'ADB002', 'ADB', 'IMPCHRG', 'OWN');
insert into BsProvider (ebppId, inn, kpp) values ('ADB001', '7701000001', '770101001'), ('ADB002', '7702000002', '770201001');
insert into CpProvider (ebppId) values ('CP0001');
insert into ServicesProvider (id, inn, kpp, bsProviderId) values (1, '7710000001', '771001001', null), (2, '7720000002', '772001001', 'ADB002');
insert into Service (id, bik, accountNumber, servicesProvider_id) values (1, '044525000', '40101810800000010041', 1);
insert into Charge (billNum, amount, reconcilePaymentsStatus, kbk, okato, payerIdentifier, service_id) values ('18810000000000000001', 1000.00, 0, '18811630020016000140', '45382000', '1010000000007701234567', 1), ('18810000000000000002', 500.00, 0, '18811630020016000140', '45382000', '1010000000007701234568', 1);
-- Drawer BIKs: a bank (9 characters), a UFK code, none (cash).
insert into Payment (paymentId, amount, serviceFlag, bik, supplierBillNum, charge_billNum) values ('10471020010005233009202200000001', 600.00, 0, '044525225', null, null), ('10471020010005233009202200000002', 400.00, 0, '7300', null, null), ('10471020010005233009202200000003', 250.00, 0, null, null, null);
