<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns an SAP IDoc INVOIC02 into an XRechnung 2.0 document in UBL 2.1: an Invoice (380) for
	the billing types that Main maps to 380, else a CreditNote (381). -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:cac="urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2"
		xmlns:cbc="urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2">
	<xsl:strip-space elements="*"/>
	<xsl:variable name="cur" select="/*/IDOC/E1EDK01/CURCY"/>
	<xsl:template match="/*/IDOC">
		<xsl:variable name="doc" select="if (E1EDK14[QUALF = '015'][1]/ORGID = ('L', 'M', 'P', 'S', 'F2')) then 'Invoice' else 'CreditNote'"/>
		<xsl:element name="{$doc}" namespace="urn:oasis:names:specification:ubl:schema:xsd:{$doc}-2">
			<xsl:namespace name="cac" select="'urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2'"/>
			<xsl:namespace name="cbc" select="'urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2'"/>
			<cbc:CustomizationID>urn:cen.eu:en16931:2017#compliant#urn:xoev-de:kosit:standard:xrechnung_2.0</cbc:CustomizationID>
			<cbc:ID><xsl:value-of select="E1EDK01/BELNR"/></cbc:ID>
			<cbc:IssueDate><xsl:value-of select="replace(E1EDK03[IDDAT = '012']/DATUM, '(....)(..)(..)', '$1-$2-$3')"/></cbc:IssueDate>
			<xsl:element name="cbc:{$doc}TypeCode"><xsl:value-of select="if ($doc = 'Invoice') then 380 else 381"/></xsl:element>
			<cbc:DocumentCurrencyCode><xsl:value-of select="$cur"/></cbc:DocumentCurrencyCode>
			<cbc:BuyerReference><xsl:value-of select="E1EDKA1[PARVW = 'RE']/IHREZ"/></cbc:BuyerReference>
			<cac:AccountingSupplierParty>
				<xsl:apply-templates select="E1EDKA1[PARVW = 'RS']"><xsl:with-param name="vat" select="E1EDK01/EIGENUINR"/></xsl:apply-templates>
			</cac:AccountingSupplierParty>
			<cac:AccountingCustomerParty>
				<xsl:apply-templates select="E1EDKA1[PARVW = 'RE']"><xsl:with-param name="vat" select="E1EDK01/KUNDEUINR"/></xsl:apply-templates>
			</cac:AccountingCustomerParty>
			<cac:PaymentMeans>
				<cbc:PaymentMeansCode>58</cbc:PaymentMeansCode>
				<cac:PayeeFinancialAccount><cbc:ID><xsl:value-of select="E1EDK28/ACNUM"/></cbc:ID></cac:PayeeFinancialAccount>
			</cac:PaymentMeans>
			<cac:TaxTotal>
				<cbc:TaxAmount currencyID="{$cur}"><xsl:value-of select="format-number(sum(E1EDK04/MWSBT), '0.00')"/></cbc:TaxAmount>
				<xsl:for-each select="E1EDK04">
					<cac:TaxSubtotal>
						<cbc:TaxableAmount currencyID="{$cur}"><xsl:value-of select="format-number(sum(../E1EDP01[E1EDP04/MSATZ = current()/MSATZ]/NETWR), '0.00')"/></cbc:TaxableAmount>
						<cbc:TaxAmount currencyID="{$cur}"><xsl:value-of select="MWSBT"/></cbc:TaxAmount>
						<xsl:apply-templates select="."/>
					</cac:TaxSubtotal>
				</xsl:for-each>
			</cac:TaxTotal>
			<cac:LegalMonetaryTotal>
				<cbc:LineExtensionAmount currencyID="{$cur}"><xsl:value-of select="E1EDS01[SUMID = '010']/SUMME"/></cbc:LineExtensionAmount>
				<cbc:TaxExclusiveAmount currencyID="{$cur}"><xsl:value-of select="E1EDS01[SUMID = '010']/SUMME"/></cbc:TaxExclusiveAmount>
				<cbc:TaxInclusiveAmount currencyID="{$cur}"><xsl:value-of select="E1EDS01[SUMID = '011']/SUMME"/></cbc:TaxInclusiveAmount>
				<cbc:PayableAmount currencyID="{$cur}"><xsl:value-of select="E1EDS01[SUMID = '011']/SUMME"/></cbc:PayableAmount>
			</cac:LegalMonetaryTotal>
			<xsl:for-each select="E1EDP01">
				<xsl:element name="cac:{$doc}Line">
					<cbc:ID><xsl:value-of select="POSEX"/></cbc:ID>
					<xsl:element name="cbc:{if ($doc = 'Invoice') then 'Invoiced' else 'Credited'}Quantity">
						<xsl:attribute name="unitCode" select="MENEE"/>
						<xsl:value-of select="MENGE"/>
					</xsl:element>
					<cbc:LineExtensionAmount currencyID="{$cur}"><xsl:value-of select="NETWR"/></cbc:LineExtensionAmount>
					<cac:Item>
						<cbc:Name><xsl:value-of select="E1EDP19[QUALF = '002']/KTEXT"/></cbc:Name>
						<cac:SellersItemIdentification><cbc:ID><xsl:value-of select="E1EDP19[QUALF = '002']/IDTNR"/></cbc:ID></cac:SellersItemIdentification>
						<xsl:apply-templates select="E1EDP04"/>
					</cac:Item>
					<cac:Price><cbc:PriceAmount currencyID="{$cur}"><xsl:value-of select="VPREI"/></cbc:PriceAmount></cac:Price>
				</xsl:element>
			</xsl:for-each>
		</xsl:element>
	</xsl:template>
	<!-- Seller (RS) or buyer (RE). INVOIC02 has no e-mail field: NAME4 carries the contact's e-mail. -->
	<xsl:template match="E1EDKA1">
		<xsl:param name="vat"/>
		<cac:Party>
			<cac:PartyName><cbc:Name><xsl:value-of select="NAME1"/></cbc:Name></cac:PartyName>
			<cac:PostalAddress>
				<cbc:StreetName><xsl:value-of select="STRAS"/></cbc:StreetName>
				<cbc:CityName><xsl:value-of select="ORT01"/></cbc:CityName>
				<cbc:PostalZone><xsl:value-of select="PSTLZ"/></cbc:PostalZone>
				<cac:Country><cbc:IdentificationCode><xsl:value-of select="LAND1"/></cbc:IdentificationCode></cac:Country>
			</cac:PostalAddress>
			<cac:PartyTaxScheme>
				<cbc:CompanyID><xsl:value-of select="$vat"/></cbc:CompanyID>
				<cac:TaxScheme><cbc:ID>VAT</cbc:ID></cac:TaxScheme>
			</cac:PartyTaxScheme>
			<cac:PartyLegalEntity><cbc:RegistrationName><xsl:value-of select="NAME1"/></cbc:RegistrationName></cac:PartyLegalEntity>
			<cac:Contact>
				<cbc:Name><xsl:value-of select="BNAME"/></cbc:Name>
				<cbc:Telephone><xsl:value-of select="TELF1"/></cbc:Telephone>
				<cbc:ElectronicMail><xsl:value-of select="NAME4"/></cbc:ElectronicMail>
			</cac:Contact>
		</cac:Party>
	</xsl:template>
	<!-- Standard rated VAT: the document's subtotal (E1EDK04) or an item's category (E1EDP04). -->
	<xsl:template match="E1EDK04 | E1EDP04">
		<xsl:element name="cac:{if (self::E1EDP04) then 'Classified' else ''}TaxCategory">
			<cbc:ID>S</cbc:ID>
			<cbc:Percent><xsl:value-of select="MSATZ"/></cbc:Percent>
			<cac:TaxScheme><cbc:ID>VAT</cbc:ID></cac:TaxScheme>
		</xsl:element>
	</xsl:template>
</xsl:stylesheet>
